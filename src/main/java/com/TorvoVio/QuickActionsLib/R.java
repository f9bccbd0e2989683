package com.TorvoVio.QuickActionsLib;

public final class R {
    public static final class anim {
        public static final int disappear=0x7f040000;
        public static final int grow_from_bottom=0x7f040001;
        public static final int grow_from_bottomleft_to_topright=0x7f040002;
        public static final int grow_from_bottomright_to_topleft=0x7f040003;
        public static final int grow_from_top=0x7f040004;
        public static final int grow_from_topleft_to_bottomright=0x7f040005;
        public static final int grow_from_topright_to_bottomleft=0x7f040006;
        public static final int pump_bottom=0x7f040007;
        public static final int pump_top=0x7f040008;
        public static final int rail=0x7f040009;
        public static final int shrink_from_bottom=0x7f04000a;
        public static final int shrink_from_bottomleft_to_topright=0x7f04000b;
        public static final int shrink_from_bottomright_to_topleft=0x7f04000c;
        public static final int shrink_from_top=0x7f04000d;
        public static final int shrink_from_topleft_to_bottomright=0x7f04000e;
        public static final int shrink_from_topright_to_bottomleft=0x7f04000f;
    }
    public static final class drawable {
        public static final int abs__btn_cab_done_pressed_holo_dark=0x7f020019;
        public static final int abs__btn_cab_done_pressed_holo_light=0x7f02001a;
        public static final int abs__menu_dropdown_panel_holo_dark=0x7f02003a;
        public static final int abs__menu_dropdown_panel_holo_dark1=0x7f02003b;
        public static final int abs__menu_dropdown_panel_holo_light=0x7f02003c;
        public static final int abs__menu_dropdown_panel_holo_light1=0x7f02003d;
        public static final int action_item_btn=0x7f020058;
        public static final int action_item_btn_dark=0x7f020059;
        public static final int action_item_btn_light=0x7f02005a;
        public static final int action_item_selected=0x7f02005b;
        public static final int arrow_down=0x7f02005d;
        public static final int arrow_down_holo_light=0x7f02005e;
        public static final int arrow_up=0x7f02005f;
        public static final int arrow_up_holo_light=0x7f020060;
        public static final int icon=0x7f0200a3;
        public static final int menu_cancel=0x7f0200b3;
        public static final int menu_down_arrow=0x7f0200b4;
        public static final int menu_eraser=0x7f0200b5;
        public static final int menu_info=0x7f0200b6;
        public static final int menu_ok=0x7f0200b7;
        public static final int menu_search=0x7f0200b8;
        public static final int menu_up_arrow=0x7f0200b9;
        public static final int popup=0x7f0200e1;
        public static final int popup_holo_light=0x7f0200e2;
    }
    public static final class id {
        public static final int arrow_down=0x7f0a0099;
        public static final int arrow_up=0x7f0a0098;
        public static final int bg_layout=0x7f0a00aa;
        public static final int iv_icon=0x7f0a003a;
        public static final int iv_layout=0x7f0a003c;
        public static final int scroller=0x7f0a0096;
        public static final int tracks=0x7f0a0097;
        public static final int tv_title=0x7f0a003b;
    }
    public static final class layout {
        public static final int action_item_horizontal=0x7f030014;
        public static final int action_item_vertical=0x7f030015;
        public static final int horiz_separator=0x7f03001f;
        public static final int main=0x7f030021;
        public static final int popup_horizontal=0x7f030026;
        public static final int popup_vertical=0x7f030027;
        public static final int toolbar_horizontal=0x7f03002d;
        public static final int toolbar_vertical=0x7f03002e;
    }
    public static final class string {
        public static final int app_name=0x7f070025;
        public static final int hello=0x7f070024;
    }
    public static final class style {
        public static final int Animations=0x7f080015;
        public static final int Animations_PopDownMenu=0x7f080016;
        public static final int Animations_PopDownMenu_Center=0x7f080017;
        public static final int Animations_PopDownMenu_Left=0x7f080018;
        public static final int Animations_PopDownMenu_Reflect=0x7f08001a;
        public static final int Animations_PopDownMenu_Right=0x7f080019;
        public static final int Animations_PopUpMenu=0x7f08001b;
        public static final int Animations_PopUpMenu_Center=0x7f08001c;
        public static final int Animations_PopUpMenu_Left=0x7f08001d;
        public static final int Animations_PopUpMenu_Reflect=0x7f08001f;
        public static final int Animations_PopUpMenu_Right=0x7f08001e;
    }
}
