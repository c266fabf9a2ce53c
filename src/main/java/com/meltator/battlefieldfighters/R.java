package com.meltator.battlefieldfighters;

public final class R {
    public static final class anim {
        public static final int fadein=0x7f040000;
        public static final int fadeout=0x7f040001;
        public static final int jet_sonic=0x7f040002;
        public static final int jet_sonic2=0x7f040003;
        public static final int misilaco=0x7f040004;
        public static final int misilaco2=0x7f040005;
        public static final int push_down_in=0x7f040006;
        public static final int push_down_out=0x7f040007;
        public static final int push_left_out=0x7f040008;
        public static final int push_right_in=0x7f040009;
        public static final int push_up_in=0x7f04000a;
        public static final int push_up_out=0x7f04000b;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int custompb=0x7f090000;
    }
    public static final class drawable {
        public static final int berkut=0x7f020000;
        public static final int berkut_icon=0x7f020001;
        public static final int compass_icon=0x7f020002;
        public static final int empty=0x7f020003;
        public static final int falcon=0x7f020004;
        public static final int falcon_icon=0x7f020005;
        public static final int flanker=0x7f020006;
        public static final int flanker_icon=0x7f020007;
        public static final int frogfoot=0x7f020008;
        public static final int frogfoot_icon=0x7f020009;
        public static final int fulcrum=0x7f02000a;
        public static final int fulcrum_icon=0x7f02000b;
        public static final int gallery_menu_bg=0x7f02000c;
        public static final int gripen=0x7f02000d;
        public static final int gripen_icon=0x7f02000e;
        public static final int hangar=0x7f02000f;
        public static final int hornet=0x7f020010;
        public static final int hornet_icon=0x7f020011;
        public static final int ic_action_share=0x7f020012;
        public static final int icon=0x7f020013;
        public static final int j=0x7f020014;
        public static final int j_icon=0x7f020015;
        public static final int lightning=0x7f020016;
        public static final int lightning_icon=0x7f020017;
        public static final int mirage=0x7f020018;
        public static final int mirage_icon=0x7f020019;
        public static final int misil=0x7f02001a;
        public static final int misil_button=0x7f02001b;
        public static final int misil_pressed=0x7f02001c;
        public static final int pakfa=0x7f02001d;
        public static final int pakfa_icon=0x7f02001e;
        public static final int radar=0x7f02001f;
        public static final int radar_button=0x7f020020;
        public static final int radar_pressed=0x7f020021;
        public static final int rafale=0x7f020022;
        public static final int rafale_icon=0x7f020023;
        public static final int thunderbolt=0x7f020024;
        public static final int thunderbolt_icon=0x7f020025;
        public static final int typhoon=0x7f020026;
        public static final int typhoon_icon=0x7f020027;
    }
    public static final class id {
        public static final int ImageView01=0x7f0b001c;
        public static final int ImageView02=0x7f0b0030;
        public static final int ImageView03=0x7f0b002b;
        public static final int TextView3=0x7f0b0029;
        public static final int TextView4=0x7f0b002a;
        public static final int about=0x7f0b0036;
        public static final int adView=0x7f0b0001;
        public static final int ammunition=0x7f0b0017;
        public static final int compass=0x7f0b0015;
        public static final int foto=0x7f0b0019;
        public static final int fuego=0x7f0b0014;
        public static final int gLoadingInfo=0x7f0b0004;
        public static final int gallery=0x7f0b0033;
        public static final int galleryContextMenu=0x7f0b0006;
        public static final int gridview=0x7f0b0002;
        public static final int header=0x7f0b0010;
        public static final int imageView1=0x7f0b000a;
        public static final int lImage=0x7f0b000d;
        public static final int lName=0x7f0b000e;
        public static final int lYear=0x7f0b000f;
        public static final int laimagen=0x7f0b0013;
        public static final int llprogress=0x7f0b0003;
        public static final int lsComposer=0x7f0b0000;
        public static final int misil=0x7f0b0018;
        public static final int more=0x7f0b0035;
        public static final int p_delete=0x7f0b0008;
        public static final int p_fullscreen=0x7f0b000b;
        public static final int p_share=0x7f0b0009;
        public static final int photoPreviewMax=0x7f0b000c;
        public static final int photoPreviewMini=0x7f0b0007;
        public static final int preview=0x7f0b0012;
        public static final int progressbar=0x7f0b0005;
        public static final int root=0x7f0b0011;
        public static final int rumbo=0x7f0b0016;
        public static final int scrollView1=0x7f0b002c;
        public static final int settings=0x7f0b0032;
        public static final int share=0x7f0b0034;
        public static final int stats=0x7f0b0037;
        public static final int statsCenter=0x7f0b001f;
        public static final int statsGunPreview=0x7f0b001d;
        public static final int statsHeader=0x7f0b001b;
        public static final int statsMissile=0x7f0b0028;
        public static final int statsRL=0x7f0b001a;
        public static final int statsRL2=0x7f0b001e;
        public static final int statsShare=0x7f0b0031;
        public static final int statsShutter=0x7f0b0026;
        public static final int statsStartGame=0x7f0b0024;
        public static final int statsTime=0x7f0b0022;
        public static final int statsWeaponsBulletsLL=0x7f0b002f;
        public static final int statsWeaponsCenter=0x7f0b002d;
        public static final int statsWeaponsHeader=0x7f0b0020;
        public static final int statsWeaponsNamesLL=0x7f0b002e;
        public static final int textMissile=0x7f0b0027;
        public static final int textView0=0x7f0b0021;
        public static final int textView1=0x7f0b0023;
        public static final int textView2=0x7f0b0025;
    }
    public static final class layout {
        public static final int activity_section=0x7f030000;
        public static final int gallery=0x7f030001;
        public static final int item_composer=0x7f030002;
        public static final int item_composer_header=0x7f030003;
        public static final int main=0x7f030004;
        public static final int stats=0x7f030005;
    }
    public static final class menu {
        public static final int main=0x7f0a0000;
    }
    public static final class raw {
        public static final int chengduby=0x7f060000;
        public static final int explosion1=0x7f060001;
        public static final int explosion2=0x7f060002;
        public static final int explosion3=0x7f060003;
        public static final int explosion4=0x7f060004;
        public static final int explosion6=0x7f060005;
        public static final int falcon=0x7f060006;
        public static final int gripenby=0x7f060007;
        public static final int guna=0x7f060008;
        public static final int gunb=0x7f060009;
        public static final int gunc=0x7f06000a;
        public static final int gund=0x7f06000b;
        public static final int gune=0x7f06000c;
        public static final int gunf=0x7f06000d;
        public static final int gung=0x7f06000e;
        public static final int m61cannon_start=0x7f06000f;
        public static final int m61cannon_stop=0x7f060010;
        public static final int misil_berkut=0x7f060011;
        public static final int misil_flanker=0x7f060012;
        public static final int misil_frogfoot=0x7f060013;
        public static final int misil_hornet=0x7f060014;
        public static final int misil_lightning=0x7f060015;
        public static final int misil_thunderbolt=0x7f060016;
        public static final int noammo=0x7f060017;
        public static final int passed_berkut=0x7f060018;
        public static final int passed_flanker=0x7f060019;
        public static final int passed_frogfoot=0x7f06001a;
        public static final int passed_hornet=0x7f06001b;
        public static final int passed_lightning=0x7f06001c;
        public static final int passed_thunderbolt=0x7f06001d;
        public static final int photo_shot=0x7f06001e;
        public static final int rafaleby=0x7f06001f;
        public static final int sonic=0x7f060020;
    }
    public static final class string {
        public static final int about=0x7f070002;
        public static final int aboutinfo=0x7f070010;
        public static final int app_name=0x7f070000;
        public static final int gallery=0x7f07000d;
        public static final int loadingPhotos=0x7f070003;
        public static final int more=0x7f07000f;
        public static final int set_preferences=0x7f070001;
        public static final int settings=0x7f07000c;
        public static final int share=0x7f07000e;
        public static final int statHeader=0x7f070005;
        public static final int statLaunchGame=0x7f070008;
        public static final int statMissile=0x7f070012;
        public static final int statShutter=0x7f070009;
        public static final int statTime=0x7f070006;
        public static final int stats=0x7f070011;
        public static final int statsJet=0x7f07000b;
        public static final int statsShot=0x7f07000a;
        public static final int vacuum=0x7f070004;
        public static final int zero=0x7f070007;
    }
    public static final class style {
        public static final int CustomTheme=0x7f080000;
        public static final int CustomThemeHolo=0x7f080001;
    }
    public static final class xml {
        public static final int preferences=0x7f050000;
    }
}
