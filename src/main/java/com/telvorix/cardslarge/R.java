package com.telvorix.cardslarge;

public final class R {
    private R() {
    }

    /**
     * Contains the declarations of string value resources.
     */
    public static final class string {
        public static final int app_name = 2131820587;

        private string() {
        }
    }

    /**
     * Contains the declarations of drawable resources.
     */
    public static final class drawable {
        public static final int card10cl = 2131230857;
        public static final int card10cl_hdpi = 2131230858;
        public static final int card10cl_xl = 2131230859;
        public static final int card10dl = 2131230860;
        public static final int card10dl_hdpi = 2131230861;
        public static final int card10dl_xl = 2131230862;
        public static final int card10hl = 2131230863;
        public static final int card10hl_hdpi = 2131230864;
        public static final int card10hl_xl = 2131230865;
        public static final int card10sl = 2131230866;
        public static final int card10sl_hdpi = 2131230867;
        public static final int card10sl_xl = 2131230868;
        public static final int card11cl = 2131230869;
        public static final int card11cl_hdpi = 2131230870;
        public static final int card11cl_xl = 2131230871;
        public static final int card11dl = 2131230872;
        public static final int card11dl_hdpi = 2131230873;
        public static final int card11dl_xl = 2131230874;
        public static final int card11hl = 2131230875;
        public static final int card11hl_hdpi = 2131230876;
        public static final int card11hl_xl = 2131230877;
        public static final int card11sl = 2131230878;
        public static final int card11sl_hdpi = 2131230879;
        public static final int card11sl_xl = 2131230880;
        public static final int card12cl = 2131230881;
        public static final int card12cl_hdpi = 2131230882;
        public static final int card12cl_xl = 2131230883;
        public static final int card12dl = 2131230884;
        public static final int card12dl_hdpi = 2131230885;
        public static final int card12dl_xl = 2131230886;
        public static final int card12hl = 2131230887;
        public static final int card12hl_hdpi = 2131230888;
        public static final int card12hl_xl = 2131230889;
        public static final int card12sl = 2131230890;
        public static final int card12sl_hdpi = 2131230891;
        public static final int card12sl_xl = 2131230892;
        public static final int card13cl = 2131230893;
        public static final int card13cl_hdpi = 2131230894;
        public static final int card13cl_xl = 2131230895;
        public static final int card13dl = 2131230896;
        public static final int card13dl_hdpi = 2131230897;
        public static final int card13dl_xl = 2131230898;
        public static final int card13hl = 2131230899;
        public static final int card13hl_hdpi = 2131230900;
        public static final int card13hl_xl = 2131230901;
        public static final int card13sl = 2131230902;
        public static final int card13sl_hdpi = 2131230903;
        public static final int card13sl_xl = 2131230904;
        public static final int card1cl = 2131230905;
        public static final int card1cl_hdpi = 2131230906;
        public static final int card1cl_xl = 2131230907;
        public static final int card1dl = 2131230908;
        public static final int card1dl_hdpi = 2131230909;
        public static final int card1dl_xl = 2131230910;
        public static final int card1hl = 2131230911;
        public static final int card1hl_hdpi = 2131230912;
        public static final int card1hl_xl = 2131230913;
        public static final int card1sl = 2131230914;
        public static final int card1sl_hdpi = 2131230915;
        public static final int card1sl_xl = 2131230916;
        public static final int card2cl = 2131230917;
        public static final int card2cl_hdpi = 2131230918;
        public static final int card2cl_xl = 2131230919;
        public static final int card2dl = 2131230920;
        public static final int card2dl_hdpi = 2131230921;
        public static final int card2dl_xl = 2131230922;
        public static final int card2hl = 2131230923;
        public static final int card2hl_hdpi = 2131230924;
        public static final int card2hl_xl = 2131230925;
        public static final int card2sl = 2131230926;
        public static final int card2sl_hdpi = 2131230927;
        public static final int card2sl_xl = 2131230928;
        public static final int card3cl = 2131230929;
        public static final int card3cl_hdpi = 2131230930;
        public static final int card3cl_xl = 2131230931;
        public static final int card3dl = 2131230932;
        public static final int card3dl_hdpi = 2131230933;
        public static final int card3dl_xl = 2131230934;
        public static final int card3hl = 2131230935;
        public static final int card3hl_hdpi = 2131230936;
        public static final int card3hl_xl = 2131230937;
        public static final int card3sl = 2131230938;
        public static final int card3sl_hdpi = 2131230939;
        public static final int card3sl_xl = 2131230940;
        public static final int card4cl = 2131230941;
        public static final int card4cl_hdpi = 2131230942;
        public static final int card4cl_xl = 2131230943;
        public static final int card4dl = 2131230944;
        public static final int card4dl_hdpi = 2131230945;
        public static final int card4dl_xl = 2131230946;
        public static final int card4hl = 2131230947;
        public static final int card4hl_hdpi = 2131230948;
        public static final int card4hl_xl = 2131230949;
        public static final int card4sl = 2131230950;
        public static final int card4sl_hdpi = 2131230951;
        public static final int card4sl_xl = 2131230952;
        public static final int card5cl = 2131230953;
        public static final int card5cl_hdpi = 2131230954;
        public static final int card5cl_xl = 2131230955;
        public static final int card5dl = 2131230956;
        public static final int card5dl_hdpi = 2131230957;
        public static final int card5dl_xl = 2131230958;
        public static final int card5hl = 2131230959;
        public static final int card5hl_hdpi = 2131230960;
        public static final int card5hl_xl = 2131230961;
        public static final int card5sl = 2131230962;
        public static final int card5sl_hdpi = 2131230963;
        public static final int card5sl_xl = 2131230964;
        public static final int card6cl = 2131230965;
        public static final int card6cl_hdpi = 2131230966;
        public static final int card6cl_xl = 2131230967;
        public static final int card6dl = 2131230968;
        public static final int card6dl_hdpi = 2131230969;
        public static final int card6dl_xl = 2131230970;
        public static final int card6hl = 2131230971;
        public static final int card6hl_hdpi = 2131230972;
        public static final int card6hl_xl = 2131230973;
        public static final int card6sl = 2131230974;
        public static final int card6sl_hdpi = 2131230975;
        public static final int card6sl_xl = 2131230976;
        public static final int card7cl = 2131230977;
        public static final int card7cl_hdpi = 2131230978;
        public static final int card7cl_xl = 2131230979;
        public static final int card7dl = 2131230980;
        public static final int card7dl_hdpi = 2131230981;
        public static final int card7dl_xl = 2131230982;
        public static final int card7hl = 2131230983;
        public static final int card7hl_hdpi = 2131230984;
        public static final int card7hl_xl = 2131230985;
        public static final int card7sl = 2131230986;
        public static final int card7sl_hdpi = 2131230987;
        public static final int card7sl_xl = 2131230988;
        public static final int card8cl = 2131230989;
        public static final int card8cl_hdpi = 2131230990;
        public static final int card8cl_xl = 2131230991;
        public static final int card8dl = 2131230992;
        public static final int card8dl_hdpi = 2131230993;
        public static final int card8dl_xl = 2131230994;
        public static final int card8hl = 2131230995;
        public static final int card8hl_hdpi = 2131230996;
        public static final int card8hl_xl = 2131230997;
        public static final int card8sl = 2131230998;
        public static final int card8sl_hdpi = 2131230999;
        public static final int card8sl_xl = 2131231000;
        public static final int card9cl = 2131231001;
        public static final int card9cl_hdpi = 2131231002;
        public static final int card9cl_xl = 2131231003;
        public static final int card9dl = 2131231004;
        public static final int card9dl_hdpi = 2131231005;
        public static final int card9dl_xl = 2131231006;
        public static final int card9hl = 2131231007;
        public static final int card9hl_hdpi = 2131231008;
        public static final int card9hl_xl = 2131231009;
        public static final int card9sl = 2131231010;
        public static final int card9sl_hdpi = 2131231011;
        public static final int card9sl_xl = 2131231012;

        private drawable() {
        }
    }
}
