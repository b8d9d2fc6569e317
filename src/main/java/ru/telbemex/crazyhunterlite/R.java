package ru.telbemex.crazyhunterlite;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int blood=0x7f020001;
        public static final int blood1=0x7f020002;
        public static final int blood2=0x7f020003;
        public static final int blood3=0x7f020004;
        public static final int clip=0x7f020005;
        public static final int cloud1=0x7f020006;
        public static final int cloud2=0x7f020007;
        public static final int cloud3=0x7f020008;
        public static final int cloud4=0x7f020009;
        public static final int facedgts=0x7f02000a;
        public static final int faceicon=0x7f02000b;
        public static final int fhunter=0x7f02000c;
        public static final int fmed=0x7f02000d;
        public static final int fog=0x7f02000e;
        public static final int font=0x7f02000f;
        public static final int fplayer=0x7f020010;
        public static final int fweapon=0x7f020011;
        public static final int health=0x7f020012;
        public static final int hunter=0x7f020013;
        public static final int icon=0x7f020014;
        public static final int inmenu=0x7f020015;
        public static final int inv_ammo=0x7f020016;
        public static final int inv_back=0x7f020017;
        public static final int inv_block=0x7f020018;
        public static final int inv_gun=0x7f020019;
        public static final int inv_health=0x7f02001a;
        public static final int inv_open=0x7f02001b;
        public static final int inv_trash=0x7f02001c;
        public static final int logo=0x7f02001d;
        public static final int med=0x7f02001e;
        public static final int menudirt=0x7f02001f;
        public static final int menuitems=0x7f020020;
        public static final int minim=0x7f020021;
        public static final int nav=0x7f020022;
        public static final int navmed=0x7f020023;
        public static final int navtarg=0x7f020024;
        public static final int navweap=0x7f020025;
        public static final int objects=0x7f020026;
        public static final int plevok=0x7f020027;
        public static final int pmonster=0x7f020028;
        public static final int shell=0x7f020029;
        public static final int sled1=0x7f02002a;
        public static final int sled2=0x7f02002b;
        public static final int splash=0x7f02002c;
        public static final int teasy=0x7f02002d;
        public static final int thard=0x7f02002e;
        public static final int tiles=0x7f02002f;
        public static final int tnorm=0x7f020030;
        public static final int traces=0x7f020031;
        public static final int tsuper=0x7f020032;
        public static final int vorota=0x7f020033;
        public static final int weapon=0x7f020034;
        public static final int z_a=0x7f020035;
        public static final int z_b=0x7f020036;
        public static final int z_c=0x7f020037;
        public static final int z_d=0x7f020038;
    }
    public static final class id {
        public static final int FrameLayout01=0x7f05000d;
        public static final int bGAPostMessage=0x7f05000c;
        public static final int bHSOk=0x7f050011;
        public static final int bHSOkClr=0x7f050012;
        public static final int cbHSSubmit=0x7f050010;
        public static final int etGACode=0x7f05000b;
        public static final int etGAMessage=0x7f050006;
        public static final int etGAName=0x7f050004;
        public static final int etName=0x7f05000f;
        public static final int ibGACaptcha=0x7f050009;
        public static final int llGACaptcha=0x7f050008;
        public static final int mainLayout=0x7f050015;
        public static final int rlGA=0x7f050001;
        public static final int rlMAds=0x7f050014;
        public static final int rlMScreen=0x7f050013;
        public static final int svGA=0x7f050000;
        public static final int tvGACaptcha=0x7f050007;
        public static final int tvGACaption=0x7f050002;
        public static final int tvGACode=0x7f05000a;
        public static final int tvGAMessage=0x7f050005;
        public static final int tvGAName=0x7f050003;
        public static final int tvHSDesc=0x7f05000e;
    }
    public static final class layout {
        public static final int guestbook_add=0x7f030000;
        public static final int highscore=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class raw {
        public static final int back=0x7f040000;
        public static final int dead=0x7f040001;
        public static final int error=0x7f040002;
        public static final int find=0x7f040003;
        public static final int fire=0x7f040004;
        public static final int menu=0x7f040005;
        public static final int scream=0x7f040006;
        public static final int weapon=0x7f040007;
    }
    public static final class string {
        public static final int CONTINUE=0x7f06001e;
        public static final int CONTINUESCR=0x7f06001f;
        public static final int CONTINUESCRLITE=0x7f060020;
        public static final int GAME_TYPE_FIND_OUT=0x7f060015;
        public static final int GAME_TYPE_FIND_OUT1=0x7f060016;
        public static final int GAME_TYPE_FIND_OUT2=0x7f060017;
        public static final int GAME_TYPE_SHOOT_ALL=0x7f060014;
        public static final int GUESTBOOK_ADD_CAPTCHA_LABEL=0x7f06001b;
        public static final int GUESTBOOK_ADD_CAPTION=0x7f060018;
        public static final int GUESTBOOK_ADD_MESSAGE_LABEL=0x7f06001a;
        public static final int GUESTBOOK_ADD_NAME_LABEL=0x7f060019;
        public static final int GUESTBOOK_ADD_POST_BUTTON=0x7f06001c;
        public static final int LEVEL=0x7f06001d;
        public static final int NoScores=0x7f060011;
        public static final int STAT=0x7f060013;
        public static final int about_text=0x7f06000e;
        public static final int app_name_crazyhunter=0x7f060001;
        public static final int app_name_crazyhunter_lite=0x7f060002;
        public static final int app_name_monstershooter=0x7f060003;
        public static final int app_name_monstershooter_lite=0x7f060004;
        public static final int bHSOk=0x7f060006;
        public static final int bHSOkClr=0x7f060007;
        public static final int cbHSSubmit=0x7f060008;
        public static final int crazyhunter_layout_text_text=0x7f060010;
        public static final int fntmask=0x7f060012;
        public static final int hello=0x7f060000;
        public static final int help_text=0x7f06000f;
        public static final int hshname=0x7f060009;
        public static final int hshreaction=0x7f06000b;
        public static final int hshscore=0x7f06000a;
        public static final int hsrank=0x7f06000c;
        public static final int toast_new_version=0x7f060021;
        public static final int tvHSDesc=0x7f060005;
        public static final int txt_highscores=0x7f06000d;
    }
    public static final class style {
        public static final int HeaderText=0x7f070000;
        public static final int InfoHeaderText=0x7f070001;
        public static final int InfoText=0x7f070002;
        public static final int LabelText=0x7f070003;
        public static final int ListboxPrimaryText=0x7f070004;
        public static final int ListboxSecondaryText=0x7f070005;
        public static final int ListboxTernaryText=0x7f070006;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    };
}
