/*
 * Lets the player edit a PlayerLook one equipment slot at a time, then passes the edited look to
 * onOk. The equipment types on offer depend on race and appear as checkable tiles in a scrollable
 * grid. Checking a tile loads that type's items for the look's sex into mCurrentEquipments and
 * finds the index of the item currently worn. The arrow button steps that index, writes the item
 * code into the look, and redraws both the preview image and the row of indicator cells. The item
 * catalog is read once from an XML asset and shared by every dialog instance.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.ixvara.maze.Assets;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.commons.MazeDynamicObject;
import com.ixvara.maze.commons.PlayerLook;
import com.ixvara.maze.commons.PlayerRace;
import com.ixvara.maze.commons.PlayerSex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class PlayerLookDialog extends Dialog {
    /**
     * Catalog shared by all instances, filled by the static initializer, holding all male entries
     * followed by all female entries.
     */
    private static List<EquipmentItem> mEqupments;

    private ButtonGroup mEquipmentTypesGroup;
    private Table mCurrentLookIndicator;
    private PlayerLook mDefaultLook;
    private Label mCurrentEquipmentTitle;
    private List<EquipmentItem> mCurrentEquipments;
    /**
     * Index into mCurrentEquipments of the worn item, or -1 when the slot is empty or the worn
     * code is not in the list.
     */
    private int mSelectedEquipment;

    private Image mPlayerImage;

    static {
        // An unreadable catalog is rethrown unchecked, so loading this class fails instead of
        // leaving the catalog null.
        try {
            mEqupments = loadEquipments();
        } catch(IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public PlayerLookDialog(final PlayerLook defaultLook, boolean modal) {
        super(LanguagesManager.string("player_look_dialog_title"), Assets.INSTANCE.mUISkin, "dialog-base");

        // Every edit goes to this copy, and onOk receives the copy rather than the defaultLook
        // argument.
        mDefaultLook = defaultLook.copy();

        NinePatchDrawable background = new NinePatchDrawable(new NinePatch(Assets.INSTANCE.mUISkin.getRegion("dialog"), 0, 0, 142, 143));
        background.setMinHeight(396);
        setBackground(background);
        setSize(352,396);
        padTop(50);
        setMovable(false);
        setModal(modal);
        // Clipping is off so the buttons placed below the dialog's bottom edge in
        // createDialogButtons still draw.
        setClip(false);


        // The order matters: the type group and the label and indicator built here must exist
        // before optionEquipmentSwithcer reads them, and setSize must come first because positions
        // are computed from getWidth and getHeight.
        createEquipmentTypesButtons(defaultLook);
        createLookSwitcher(defaultLook);
        createDialogButtons();

        // Fills the title and indicator for whichever type tile the group starts with checked; if
        // none is checked, nothing is filled.
        optionEquipmentSwithcer();

        if (modal) {
            UIUtils.addCloseDialogByBack(this);
        }
    }

    protected boolean isCloseDialogByBack() {
        return true;
    }

    private void createLookSwitcher(PlayerLook defaultLook) {

        Table lookSwitcherTable = new Table().left().top();
        lookSwitcherTable.setPosition(32, getHeight() - 60);

        mPlayerImage = new Image(Assets.INSTANCE.createPlayerStaticDrawable(defaultLook.getCodes(), MazeDynamicObject.DIRECTION.BOTTOM), Scaling.none);

        lookSwitcherTable.add(mPlayerImage).width(75).center();

        Table currentLookPartTable = new Table(Assets.INSTANCE.mUISkin);
        currentLookPartTable.setBackground("look_switcher_background");
        currentLookPartTable.setSize(132,64);
        lookSwitcherTable.add(currentLookPartTable).width(132).padRight(10);

        mCurrentLookIndicator = new Table();
        currentLookPartTable.add(mCurrentLookIndicator).height(20).left().padTop(-5);
        currentLookPartTable.row();

        mCurrentEquipmentTitle = UIUtils.createLabel("123", "comic-white");
        mCurrentEquipmentTitle.setAlignment(Align.left | Align.center);
        mCurrentEquipmentTitle.setEllipse(true);
        mCurrentEquipmentTitle.setWidth(95);
        currentLookPartTable.add(mCurrentEquipmentTitle).height(30).width(105).left();


        Group switchButton = UIUtils.createSquareButtonPushed("right_button", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                switchEquipmentItem();
            }

        });
        lookSwitcherTable.add(switchButton);

        addActor(lookSwitcherTable);
    }

    /**
     * Advances to the next item of the checked type, wraps at the end, and applies the choice to
     * the preview.
     */
    protected void switchEquipmentItem() {
        PlayerLook.EQUIPMENT_TYPE equipmentType = getSelectedEquipmentType();

        // From -1 (empty) this gives 0, the first item. With three items, index 2 becomes 3, which
        // wraps to -1 if the slot may be empty and to 0 otherwise.
        mSelectedEquipment += 1;
        if (mSelectedEquipment >= mCurrentEquipments.size()) {
            mSelectedEquipment = isCanBeEmpty(equipmentType) ? -1 : 0;
        }
        // An index of -1 stores a null code, which removes the equipment for that type.
        mDefaultLook.setEquipment(equipmentType, mSelectedEquipment >= 0 ? mCurrentEquipments.get(mSelectedEquipment).mCode : null);
        mPlayerImage.setDrawable(Assets.INSTANCE.createPlayerStaticDrawable(mDefaultLook.getCodes(), MazeDynamicObject.DIRECTION.BOTTOM));
        
        updateCurrentEquipment();
    }

    /**
     * BODY can never be empty, TORSO cannot be empty for a female look, and LEGS cannot be empty
     * for a male look; every other type can cycle through "none".
     */
    private boolean isCanBeEmpty(PlayerLook.EQUIPMENT_TYPE equipmentType) {
        return !(mDefaultLook.mSex == PlayerSex.FEMALE && equipmentType == PlayerLook.EQUIPMENT_TYPE.TORSO)
                && equipmentType != PlayerLook.EQUIPMENT_TYPE.BODY
                && !(mDefaultLook.mSex == PlayerSex.MALE && equipmentType == PlayerLook.EQUIPMENT_TYPE.LEGS);
    }

    private void createDialogButtons() {
        Group okButton = UIUtils.createTextButtonPushed(LanguagesManager.string("ok"), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Runs before onOk so the look handed over already has default legs added when
                // they are needed.
                checkDecency();
                onOk(mDefaultLook);
            }
        });
        // A y of 15 minus the button height puts the button mostly below the dialog's bottom edge;
        // the back button copies this y.
        okButton.setPosition(getWidth() - okButton.getWidth() - 19, 15 - okButton.getHeight());
        addActor(okButton);

        Group backButton = UIUtils.createSquareButtonPushed("back_button", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onCancel();
            }
        });
        backButton.setPosition(19, okButton.getY());
        addActor(backButton);
    }

    private void createEquipmentTypesButtons(PlayerLook defaultLook) {
        Table scrollableTable = new Table();
        scrollableTable.left().top().defaults().pad(3).left();

        ScrollPane scrollPane = new ScrollPane(scrollableTable);
        // Scrolls only vertically, as the grid is three tiles wide.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setPosition(28,31);
        scrollPane.setSize(getWidth() - scrollPane.getX() * 2, 224);
        addActor(scrollPane);

        mEquipmentTypesGroup = new ButtonGroup();

        List<PlayerLook.EQUIPMENT_TYPE> equipmentTypes = getEqupmentTypesForOptions(defaultLook.mRace);
        int col = 0;
        // col counts tiles in the current row and starts a new row before each fourth tile. For
        // example, six human types make two rows of three, and the three orc types fit in one row.
        for(PlayerLook.EQUIPMENT_TYPE t : equipmentTypes) {
            col += 1;
            if (col > 3) {
                scrollableTable.row();
                col = 1;
            }

            EquipmentTypeItem equipmentTypeItem = new EquipmentTypeItem(t);
            scrollableTable.add(UIUtils.addButtonDownEffect(equipmentTypeItem));
            mEquipmentTypesGroup.add(equipmentTypeItem);
        }
        // Change events from the tiles bubble up to the table; only EquipmentTypeItem sources
        // reload the item list.
        scrollableTable.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (actor instanceof EquipmentTypeItem) {
                    optionEquipmentSwithcer();
                }
            }
        });
    }

    /**
     * Humans get BODY, HAIR, TORSO, FEET, HEAD and LEGS; orcs get only TORSO, FEET and LEGS; other
     * races get all but BODY. The order here is also the tile order.
     */
    private List<PlayerLook.EQUIPMENT_TYPE> getEqupmentTypesForOptions(PlayerRace race) {
        List<PlayerLook.EQUIPMENT_TYPE> types = new ArrayList<PlayerLook.EQUIPMENT_TYPE>();

        if (race == PlayerRace.HUMAN) {
            types.add(PlayerLook.EQUIPMENT_TYPE.BODY);
        }
        if (race != PlayerRace.ORC) {
            types.add(PlayerLook.EQUIPMENT_TYPE.HAIR);
        }
        types.add(PlayerLook.EQUIPMENT_TYPE.TORSO);
        types.add(PlayerLook.EQUIPMENT_TYPE.FEET);
        if (race != PlayerRace.ORC) {
            types.add(PlayerLook.EQUIPMENT_TYPE.HEAD);
        }
        types.add(PlayerLook.EQUIPMENT_TYPE.LEGS);
        return types;
    }

    /**
     * Rebuilds the item list for the newly checked type and locates the worn item in it. This must
     * run before switchEquipmentItem uses mCurrentEquipments.
     */
    private void optionEquipmentSwithcer() {
        PlayerLook.EQUIPMENT_TYPE equipmentType = getSelectedEquipmentType();
        if (equipmentType != null) {
            mCurrentEquipments = listEquipmentItemsByType(equipmentType);

            String currentCode = mDefaultLook.mEquipment.get(equipmentType);
            // A missing code and a code not found in the list both lead to -1, so the title shows
            // "none".
            if (currentCode == null) {
                mSelectedEquipment = -1;
            } else {
                mSelectedEquipment = getEquipmentIndexByCode(currentCode);
            }

            updateCurrentEquipment();
        }
    }

    private void updateCurrentEquipment() {
        EquipmentItem selectedItem;
        if (mSelectedEquipment >= 0) {
            selectedItem = mCurrentEquipments.get(mSelectedEquipment);
        } else {
            selectedItem = null;
        }

        if (selectedItem == null) {
            mCurrentEquipmentTitle.setText(LanguagesManager.string("none"));
        } else {
            mCurrentEquipmentTitle.setText(LanguagesManager.string("equipment_item_" + selectedItem.mCode.toLowerCase()));
        }

        mCurrentLookIndicator.clear();

        TextureRegion cellFillTextureRegion = Assets.INSTANCE.mUISkin.getRegion("tiny_cell_fill");
        TextureRegion cellEmptyTextureRegion = Assets.INSTANCE.mUISkin.getRegion("tiny_cell_empty");

        // Each cell gets an equal share of 105 pixels minus its 2 pixels of padding, limited to
        // between 2 and the fill region's width. For 5 items, 105/5 - 2 = 19; for 60 items the
        // result is negative, so 2 is used.
        float width = 105f / mCurrentEquipments.size() - 2;
        if (width < 2) {
            width = 2;
        } else if (width > cellFillTextureRegion.getRegionWidth()) {
            width = cellFillTextureRegion.getRegionWidth();
        }

        for(int i=0; i < mCurrentEquipments.size(); ++i) {
            // Only the cell at the selected index is filled; when the index is -1, every cell is
            // empty.
            TextureRegionDrawable drawable = new TextureRegionDrawable(i == mSelectedEquipment ? cellFillTextureRegion : cellEmptyTextureRegion);
            Image image = new Image(drawable, Scaling.stretch, Align.center);
            mCurrentLookIndicator.add(image).width(width).padRight(2);
        }

    }

    /**
     * Returns null when no type tile is checked; callers skip their work in that case.
     */
    private PlayerLook.EQUIPMENT_TYPE getSelectedEquipmentType() {
        EquipmentTypeItem equipmentTypeItem = (EquipmentTypeItem) mEquipmentTypesGroup.getChecked();
        return equipmentTypeItem != null ? (PlayerLook.EQUIPMENT_TYPE) equipmentTypeItem.getType() : null;
    }

    private int getEquipmentIndexByCode(String code) {
        if (code != null) {
            for (int i=0; i < mCurrentEquipments.size(); ++i) {
                if (mCurrentEquipments.get(i).mCode.equals(code)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    private List<EquipmentItem> listEquipmentItemsByType(PlayerLook.EQUIPMENT_TYPE type) {
        List<EquipmentItem> result = new ArrayList<EquipmentItem>();
        for(EquipmentItem ei : mEqupments) {
            // Keeps items of the given type whose sex matches the look's sex or is null. Items
            // from loadEquipments always carry a sex, so in practice only the look's sex matches.
            if (ei.mType == type && ((ei.mSex != null && ei.mSex == mDefaultLook.mSex) || ei.mSex == null)) {
                result.add(ei);
            }
        }
        return result;
    }

    /**
     * The root must have "male" and "female" children; each is read in turn, so all male items
     * come before all female items.
     */
    private static List<EquipmentItem> loadEquipments() throws IOException {
        List<EquipmentItem> equipments = new ArrayList<EquipmentItem>();

        XmlReader reader = new XmlReader();
        XmlReader.Element root = reader.parse(Gdx.files.internal("data/equipments.xml").read());
        loadEquipments(equipments, root, PlayerSex.MALE);
        loadEquipments(equipments, root, PlayerSex.FEMALE);

        return equipments;
    }

    /**
     * Within the sex element, child elements are named after each EQUIPMENT_TYPE in lower case, in
     * enum order, and each gives its item through a "code" attribute.
     */
    private static void loadEquipments(List<EquipmentItem> equipments, XmlReader.Element root, PlayerSex sex) {
        XmlReader.Element typesRoot = root.getChildByName(sex.name().toLowerCase());
        for (PlayerLook.EQUIPMENT_TYPE t : PlayerLook.EQUIPMENT_TYPE.values()) {
            Array<XmlReader.Element> equipmentElements = typesRoot.getChildrenByName(t.name().toLowerCase());
            for(XmlReader.Element element : equipmentElements) {
                if (t == PlayerLook.EQUIPMENT_TYPE.TORSO) {
                    // A torso's "legs" attribute defaults to true, meaning legs are required
                    // unless the catalog says otherwise.
                    equipments.add(new TorsoEquipmentItem(t, sex, element.getAttribute("code"), element.getBooleanAttribute("legs", true)));
                } else {
                    equipments.add(new EquipmentItem(t, sex, element.getAttribute("code")));
                }
            }
        }
    }

    /**
     * When no legs are chosen, default legs are added if there is no torso or if the torso needs
     * legs. A torso marked legs="false" leaves the legs empty.
     */
    private void checkDecency() {
        if (mDefaultLook.getEquipmentCode(PlayerLook.EQUIPMENT_TYPE.LEGS) == null) {
            // The cast holds because every TORSO item is created as a TorsoEquipmentItem in
            // loadEquipments.
            TorsoEquipmentItem torsoEI = (TorsoEquipmentItem) getSelectedEquipmentItemByType(PlayerLook.EQUIPMENT_TYPE.TORSO);
            if (torsoEI == null || torsoEI.mNeedLegs) {
                setDefaultLegs();
            }
        }
    }

    /**
     * Looks the worn code up among the items for the look's sex; returns null if the slot is empty
     * or the code is not found.
     */
    private EquipmentItem getSelectedEquipmentItemByType(PlayerLook.EQUIPMENT_TYPE type) {
        String code = mDefaultLook.getEquipmentCode(type);
        if (code != null) {
            List<EquipmentItem> equipments = listEquipmentItemsByType(type);
            for(EquipmentItem i : equipments) {
                if (code.equals(i.mCode)) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * The code is chosen by the look's sex; any sex other than FEMALE gets the male pants.
     */
    private void setDefaultLegs() {
        mDefaultLook.setEquipment(PlayerLook.EQUIPMENT_TYPE.LEGS,
                mDefaultLook.mSex == PlayerSex.FEMALE ? "LEGS_white_pants_female" : "LEGS_white_pants_male");
    }

    protected abstract void onOk(PlayerLook look);
    protected abstract void onCancel();

    /**
     * A type tile whose label key and icon region name are built from the enum's name; the enum is
     * stored as the button's type, and getSelectedEquipmentType reads it back with a cast.
     */
    public static class EquipmentTypeItem extends CheckedImageTextButton {
        public EquipmentTypeItem(Enum<?> type) {
            super(LanguagesManager.string("player_look_" + type.name().toLowerCase()),
                    new TextureRegionDrawable(Assets.INSTANCE.findRegion(type.name() + "_type_icon", false)),
                    type,
                    "dress_type_select_button",
                    new ButtonChecker("race_button_selector", 4, 4),
                    92, 91 );
        }
    }

    /**
     * One catalog entry: the slot it fills, the sex it belongs to, and the code stored in
     * PlayerLook and used for the title key.
     */
    private static class EquipmentItem {
        private PlayerLook.EQUIPMENT_TYPE mType;
        private PlayerSex mSex;
        private String mCode;

        public EquipmentItem(PlayerLook.EQUIPMENT_TYPE type, PlayerSex sex, String code) {
            mType = type;
            mSex = sex;
            mCode = code;
        }
    }

    /**
     * A torso entry that also records whether the torso needs legs, which checkDecency reads.
     */
    private static class TorsoEquipmentItem extends EquipmentItem {
        private boolean mNeedLegs;

        public TorsoEquipmentItem(PlayerLook.EQUIPMENT_TYPE type, PlayerSex sex, String code, boolean needLegs) {
            super(type, sex, code);
            mNeedLegs = needLegs;
        }
    }
}
