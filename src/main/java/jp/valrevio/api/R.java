package jp.valrevio.api;

public final class R {

    public static final class drawable {
        public static final int zac_fortunetelling_share_image_nature_1=0x7f0201d6;
        public static final int zac_fortunetelling_share_image_nature_2=0x7f0201d7;
        public static final int zac_fortunetelling_share_image_nature_3=0x7f0201d8;
        public static final int zac_fortunetelling_share_image_nature_4=0x7f0201d9;
        public static final int zac_fortunetelling_share_image_nature_5=0x7f0201da;
        public static final int zac_fortunetelling_share_image_room_1=0x7f0201db;
        public static final int zac_fortunetelling_share_image_room_2=0x7f0201dc;
        public static final int zac_fortunetelling_share_image_room_3=0x7f0201dd;
        public static final int zac_fortunetelling_share_image_room_4=0x7f0201de;
        public static final int zac_fortunetelling_share_image_room_5=0x7f0201df;
    }
}
