package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        public static final int cardBackgroundColor = 2130968676;
        public static final int cardCornerRadius = 2130968677;
        public static final int cardElevation = 2130968678;
        public static final int cardMaxElevation = 2130968679;
        public static final int cardPreventCornerOverlap = 2130968680;
        public static final int cardUseCompatPadding = 2130968681;
        public static final int cardViewStyle = 2130968682;
        public static final int contentPadding = 2130968745;
        public static final int contentPaddingBottom = 2130968746;
        public static final int contentPaddingLeft = 2130968747;
        public static final int contentPaddingRight = 2130968748;
        public static final int contentPaddingTop = 2130968749;

        private attr() {}
    }

    public static final class color {
        public static final int cardview_dark_background = 2131099688;
        public static final int cardview_light_background = 2131099689;
        public static final int cardview_shadow_end_color = 2131099690;
        public static final int cardview_shadow_start_color = 2131099691;

        private color() {}
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131165265;
        public static final int cardview_default_elevation = 2131165266;
        public static final int cardview_default_radius = 2131165267;

        private dimen() {}
    }

    public static final class style {
        public static final int Base_CardView = 2131820557;
        public static final int CardView = 2131820743;
        public static final int CardView_Dark = 2131820744;
        public static final int CardView_Light = 2131820745;

        private style() {}
    }

    public static final class styleable {
        public static final int[] CardView;
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;

        static {
            int[] array = new int[13];
            array[0] = 16843071;
            array[1] = 16843072;
            array[2] = 2130968676;
            array[3] = 2130968677;
            array[4] = 2130968678;
            array[5] = 2130968679;
            array[6] = 2130968680;
            array[7] = 2130968681;
            array[8] = 2130968745;
            array[9] = 2130968746;
            array[10] = 2130968747;
            array[11] = 2130968748;
            array[12] = 2130968749;
            CardView = array;
        }

        private styleable() {}
    }
}
