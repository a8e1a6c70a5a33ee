package com.galvivo.analytics.provider.appsflyer;

public final class R {
    private R() {}

    public static final class xml {
        public static final int hive_data_extraction_rules = 0x7f150008;

        private xml() {}
    }
}
