/*
 * Yes/no dialog preset with the localized initiation text and a localized "ready" label on its yes
 * button; it stays abstract so subclasses can complete it.
 */
package com.ixvara.maze.ui;

import com.ixvara.maze.LanguagesManager;

public abstract class StartInitiationDialog extends MessageYesNoDialog {

    public StartInitiationDialog() {
        super(LanguagesManager.string("start_initiation_text"));
    }

    @Override
    protected String getYesButtonText() {
        return LanguagesManager.string("ready");
    }
}
