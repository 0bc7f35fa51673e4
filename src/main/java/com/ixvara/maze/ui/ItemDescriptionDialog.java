/*
 * Opens a modal dialog describing one item type. The title comes from the item's buff category.
 * The first table row holds the item's icon and its header, and the second row holds the
 * full-width description. The back action closes the dialog.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.ixvara.maze.Assets;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.background.MazeItemMapObject;
import com.ixvara.maze.commons.ItemType;

public class ItemDescriptionDialog extends DialogBase {

    public ItemDescriptionDialog(ItemType type) {
        super(getDialogTitle(type));
        setModal(true);
        Table table = getScrollableTable();
        table.padTop(10);
        table.row();

        Image icon = new Image(Assets.INSTANCE.findRegion(MazeItemMapObject.getItemTextureNameForUI(type), false));
        icon.setSize(48, 48);
        icon.setScaling(Scaling.fit);
        icon.setPosition((getWidth() - icon.getWidth()) / 2, (getHeight() - icon.getHeight()) / 2);
        // The table cell sizes the icon to 64x64 at layout, and Scaling.fit keeps the region's
        // aspect ratio inside that cell.
        table.add(icon).width(64).height(64);

        Label labelHeader = UIUtils.createLabel(MazeItemMapObject.getItemTitle(type), "comic-dark");
        labelHeader.setWrap(true);
        labelHeader.setAlignment(Align.bottom | Align.left);
        labelHeader.setFontScale(1.2f);
        // The header is bottom-aligned so it sits level with the icon's base; expandX gives this
        // column the table's spare width.
        table.add(labelHeader).bottom().left().padBottom(5).width(128).expandX();
        table.row();

        Label label = UIUtils.createLabel(MazeItemMapObject.getItemDesc(type), "comic-dark");
        label.setWrap(true);
        label.setAlignment(Align.top | Align.left);
        // The description spans both columns and fills the width, so it wraps across the whole
        // table rather than one column.
        table.add(label).top().padTop(5).left().colspan(2).fillX();

        UIUtils.addCloseDialogByBack(this);
    }

    private static String getDialogTitle(ItemType type) {
        // Items with no buff type get the default title; buffed items are titled as a curse or a
        // potion by isCurse.
        if (type.getBuffType() != null) {
            return type.getBuffType().isCurse() ? LanguagesManager.string("item_type_curse") : LanguagesManager.string("item_type_potion");
        }
        return LanguagesManager.string("item_type_default");
    }
}
