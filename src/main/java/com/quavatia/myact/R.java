package com.quavatia.myact;

public final class R {

    public static final class color {
        public static final int table_header = 2131099648;
    }

    public static final class drawable {
        public static final int icon = 2130837504;
        public static final int logo = 2130837505;
    }

    public static final class id {
        public static final int ContentAlignment = 2131165184;
        public static final int MgForm = 2131165185;
        public static final int MyList1 = 2131165187;
        public static final int TableItem1 = 2131165197;
        public static final int UrlID = 2131165186;
        public static final int editDialog = 2131165191;
        public static final int editDialog_editText = 2131165192;
        public static final int headersection = 2131165188;
        public static final int linearLayout1 = 2131165190;
        public static final int logo = 2131165198;
        public static final int lstItems = 2131165189;
    }

    public static final class layout {
        public static final int customtable = 2130903040;
        public static final int dialog = 2130903041;
        public static final int edit_dialog = 2130903042;
        public static final int listitem = 2130903048;
        public static final int main = 2130903049;
        public static final int mgtextbox = 2130903051;
    }

    public static final class style {
        public static final int AppTheme = 2131230720;
        public static final int Dialog = 2131230722;
        public static final int Popup = 2131230723;
        public static final int Spinner = 2131230721;
    }
}
