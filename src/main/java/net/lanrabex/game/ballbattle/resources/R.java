package net.lanrabex.game.ballbattle.resources;

public final class R {
    public static final class string {
        public static final int google_app_id = 2131099749;
        public static final int google_api_key = 2131099748;

        public static final int app_id = 2131099731;
    }
}
