package com.norromex.te;

/** Automatically generated file. DO NOT MODIFY */ 
public final class R { 
  public final static class array { 
    public static final int taskOptions = 2131034112; 
    public static final int taskOptionsText = 2131034113; 
  }; 
  public final static class attr { 
  }; 
  public final static class drawable { 
    public static final int close = 2130837504; 
    public static final int close_idle = 2130837505; 
    public static final int configure = 2130837506; 
    public static final int empty = 2130837507; 
    public static final int hints = 2130837508; 
    public static final int icon = 2130837509; 
    public static final int info = 2130837510; 
    public static final int reload = 2130837511; 
    public static final int run = 2130837512; 
    public static final int task_selected = 2130837513; 
    public static final int task_uninstall = 2130837514; 
    public static final int transparent_background = 2130837515; 
  }; 
  public final static class id { 
    public static final int freememinfo = 2131230720; 
    public static final int hints = 2131230722; 
    public static final int hints_display = 2131230721; 
    public static final int pref_st = 2131230738; 
    public static final int task_img = 2131230723; 
    public static final int task_img_selected = 2131230724; 
    public static final int task_meminfo = 2131230730; 
    public static final int task_memoryinfo = 2131230729; 
    public static final int task_name = 2131230725; 
    public static final int task_processname = 2131230726; 
    public static final int task_procinfo = 2131230728; 
    public static final int task_procname = 2131230727; 
    public static final int task_uninstall = 2131230737; 
    public static final int taskdialog_procname = 2131230731; 
    public static final int taskdialog_procpersistent = 2131230736; 
    public static final int taskdialog_procpid = 2131230733; 
    public static final int taskdialog_procstate = 2131230732; 
    public static final int taskdialog_procsystem = 2131230735; 
    public static final int taskdialog_procuser = 2131230734; 
  }; 
  public final static class layout { 
    public static final int main = 2130903040; 
    public static final int task = 2130903041; 
    public static final int taskinfodialog = 2130903042; 
  }; 
  public final static class string { 
    public static final int app_name = 2131099648; 
    public static final int version = 2131099649; 
  }; 
  public final static class style { 
    public static final int Tasks = 2131165185; 
    public static final int Theme = 2131165184; 
  }; 
  public final static class xml { 
    public static final int settings = 2130968576; 
  }; 
}
