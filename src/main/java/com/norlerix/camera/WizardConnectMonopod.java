package com.norlerix.camera;

import android.os.Bundle;

/**
 * Pairing help for a monopod or remote: the buttons manager's key detection and list, with a
 * collapsible help text and a close button.
 */
public class WizardConnectMonopod extends ButtonsManagerActivity
{
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_wizard_connect_monopod;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        new LabelCollapser(findViewById(R.id.wiz_help), getString(R.string.wiz_help_text), false, null, null);
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
    }
}
