/*
 * Reuses the device rename flow but names the collector by pn alone. It returns the alias under
 * this class's EXTRA_ALIAS, which hides the parent's constant of the same name.
 */
package com.calmeto.smartclient.activitys;

/**
 * Renames one collector, named by EXTRA_PN; the current alias comes under "devicename".
 */
public class EditCollectorAliasAct extends EditDeviceAliasAct {
    public static final String EXTRA_PN = "com.calmeto.smartclient.activitys.EditCollectorAliasAct.EXTRA_PN";
    public static final String EXTRA_ALIAS = "com.calmeto.smartclient.activitys.EditCollectorAliasAct.EXTRA_ALIAS";

    @Override
    protected String currentAlias() {
        return getIntent().getStringExtra("devicename");
    }

    @Override
    protected String target() {
        // The pn is sent without encoding.
        return "&pn=" + getIntent().getStringExtra(EXTRA_PN);
    }

    @Override
    protected String aliasKey() {
        return EXTRA_ALIAS;
    }
}
