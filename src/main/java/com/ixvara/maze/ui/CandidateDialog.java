/*
 * Card announcing an active initiation, with a gems-power icon and the candidate's name as
 * subtitle. Clicking it opens an explanation whose text depends on whether the local player is the
 * candidate.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.background.MazeItemMapObject;
import com.ixvara.maze.commons.ItemType;

public class CandidateDialog extends OneLineDialogBase
{
    /**
     * Stays false until setCandidateName is called; it is read at click time, so the latest value
     * picks the text.
     */
    private boolean mPlayerIsCandidate;

    public CandidateDialog()
    {
        super(LanguagesManager.string("active_initiation_title"), "", MazeItemMapObject.getItemTextureRegionForUI(ItemType.GEMS_POWER));

        setClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                new MessageDialog(LanguagesManager.string(mPlayerIsCandidate ? "active_initiation_text_for_candidate" : "active_initiation_text_for_all"), "comic-white")
                        .show(getStage())
                        .setY(getY() - getHeight() / 2 - 15);
            }
        });
    }

    public void setCandidateName(String name, boolean playerIsCandidate)
    {
        mPlayerIsCandidate = playerIsCandidate;
        // The name is passed through UIUtils.wrapText with 14 before it is shown.
        getSubtitleLabel().setText(UIUtils.wrapText(name, 14));
    }
}
