package com.allevan.android.summerfest;

/**
 * The ids of the layouts' binding variables, as the bindings' setVariable and
 * notifyPropertyChanged use them; 0 stands for all of them.
 */
public class BR {
    public static final int _all = 0;
    public static final int title = 2;
    public static final int relatedItems = 9;
    public static final int tags = 11;
    public static final int visible = 12;
    public static final int showFavorite = 13;
    public static final int available = 15;
    public static final int position = 16;
    public static final int link = 17;
    public static final int handler = 18;
    public static final int item = 20;
    public static final int schedule = 26;
    public static final int show = 29;
    public static final int speakers = 30;
    public static final int sessions = 32;
    public static final int clickHandler = 44;
    public static final int onboardingPage = 45;
}
