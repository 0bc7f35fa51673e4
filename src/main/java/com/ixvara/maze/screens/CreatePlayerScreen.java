/*
 * Builds a character-creation screen where the player picks a sex and a race, then passes the
 * matching preset look on to the next screen. A static table holds one preset PlayerLook for each
 * sex and race pair. createUI lays out two radio-style button groups. A change in the sex group
 * redraws every race button's preview from the presets for that sex. The next button reads both
 * checked buttons to choose the preset given to FirstOptionPlayerLookScreen. The static
 * initializer fills the table before the constructor or any lookup runs.
 */
package com.ixvara.maze.screens;

import static com.ixvara.maze.commons.PlayerLook.EQUIPMENT_TYPE.BODY;
import static com.ixvara.maze.commons.PlayerLook.EQUIPMENT_TYPE.FEET;
import static com.ixvara.maze.commons.PlayerLook.EQUIPMENT_TYPE.HAIR;
import static com.ixvara.maze.commons.PlayerLook.EQUIPMENT_TYPE.LEGS;
import static com.ixvara.maze.commons.PlayerLook.EQUIPMENT_TYPE.TORSO;
import static com.ixvara.maze.commons.PlayerRace.ELF;
import static com.ixvara.maze.commons.PlayerRace.HUMAN;
import static com.ixvara.maze.commons.PlayerRace.ORC;
import static com.ixvara.maze.commons.PlayerSex.FEMALE;
import static com.ixvara.maze.commons.PlayerSex.MALE;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.ixvara.maze.Assets;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.SoundManager.SoundItem;
import com.ixvara.maze.commons.MazeDynamicObject.DIRECTION;
import com.ixvara.maze.commons.PlayerLook;
import com.ixvara.maze.commons.PlayerLook.PlayerLookBuilder;
import com.ixvara.maze.commons.PlayerRace;
import com.ixvara.maze.commons.PlayerSex;
import com.ixvara.maze.ui.RaceSelectButton;
import com.ixvara.maze.ui.SoundClickListener;
import com.ixvara.maze.ui.UIUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreatePlayerScreen extends ScreenWithBackground {
	/**
	 * Keys are the sex name followed by the race name, so MALE with HUMAN gives "MALEHUMAN". get
	 * returns null for a pair that was never registered.
	 */
	private static Map<String, PlayerLook> mDefaultPlayerLooks = new HashMap<>();

	static {
		//HUMAN MALE
		addDefaultPlayerLook(PlayerLookBuilder.create(MALE, HUMAN)
				.equimpent(BODY, "BODY_male_light")
				.equimpent(TORSO, "TORSO_leather_male")				
				.equimpent(LEGS, "LEGS_teal_pants_male")
				.equimpent(FEET, "FEET_shoes_brown_male")
				.equimpent(HAIR, "HAIR_plain_brunette_male")
		);

		//ELF MALE
		addDefaultPlayerLook(PlayerLookBuilder.create(MALE, ELF)
				.equimpent(BODY, "BODY_male_elf")
				.equimpent(TORSO, "TORSO_leather_male")				
				.equimpent(LEGS, "LEGS_magenta_pants_male")
				.equimpent(FEET, "FEET_shoes_black_male")
				.equimpent(HAIR, "HAIR_plain_blond_male")
		);

		//ORC MALE
		addDefaultPlayerLook(PlayerLookBuilder.create(MALE, ORC)
				.equimpent(FEET, "FEET_shoes_brown_male")
				.equimpent(LEGS, "LEGS_teal_pants_male")				
				.equimpent(BODY, "BODY_male_orc")				
		);

		//HUMAN female
		addDefaultPlayerLook(PlayerLookBuilder.create(FEMALE, HUMAN)
				.equimpent(BODY, "BODY_female_light")
				.equimpent(TORSO, "TORSO_leather_female")				
				.equimpent(LEGS, "LEGS_magenta_pants_female")
				.equimpent(FEET, "FEET_brown_shoes_female")
				.equimpent(HAIR, "HAIR_long_black_female")
		);

		//ELF female
		addDefaultPlayerLook(PlayerLookBuilder.create(FEMALE, ELF)
				.equimpent(BODY, "BODY_female_elf")
				.equimpent(TORSO, "TORSO_brown_pirate_female")				
				.equimpent(LEGS, "LEGS_teal_pants_female")
				.equimpent(FEET, "FEET_brown_longboots_female")
				.equimpent(HAIR, "HAIR_bangs_blonde_female")
		);

		//ORC female
		addDefaultPlayerLook(PlayerLookBuilder.create(FEMALE, ORC)
				.equimpent(TORSO, "TORSO_brown_tunic_female")				
				.equimpent(LEGS, "LEGS_red_pants_female")
				.equimpent(FEET, "FEET_brown_shoes_female")
				.equimpent(BODY, "BODY_female_orc")				
		);
	}
	
	/**
	 * Holds the two sex buttons. Its check counts are set to one in createUI, so getChecked
	 * returns the selected sex.
	 */
	private ButtonGroup mSexButtonGroup;	
	/**
	 * Holds the three race buttons, with the same one-checked rule as the sex group.
	 */
	private ButtonGroup mRaceButtonGroup;

	public CreatePlayerScreen(MazeGame game) {
		super(game);
		
		createUI();
	}

	private void createUI() {
		
		setTitle(LanguagesManager.string("create_player_title"));
		
		VerticalGroup layout = new VerticalGroup();
				
		Table sexButtonsTable = new Table();
		sexButtonsTable.defaults().pad(20f).center();
		
		// Each RaceSelectButton carries its enum value as its type, which gotoNextScreen and
		// updatePlayerDrawables cast back. Male starts checked to match the male previews given to
		// the race buttons below.
		RaceSelectButton boyButton = new RaceSelectButton(LanguagesManager.string("male"), 
				new TextureRegionDrawable(Assets.INSTANCE.findRegion("male_icon", false)),
				PlayerSex.MALE);
		boyButton.setChecked(true);		
		sexButtonsTable.add(UIUtils.addButtonDownEffect(boyButton));
				
		RaceSelectButton girlButton = new RaceSelectButton(LanguagesManager.string("female"), 
				new TextureRegionDrawable(Assets.INSTANCE.findRegion("female_icon", false)),
				PlayerSex.FEMALE);
		sexButtonsTable.add(UIUtils.addButtonDownEffect(girlButton));
		
		mSexButtonGroup = new ButtonGroup(boyButton, girlButton);
		// A maximum and minimum of one make the group act like radio buttons. Clicking the checked
		// button does not uncheck it, so one sex stays selected.
		mSexButtonGroup.setMaxCheckCount(1);
		mSexButtonGroup.setMinCheckCount(1);
		
		// The listener sits on the table, so change events bubbling up from either button reach
		// it. The instanceof test ignores events from other actors.
		sexButtonsTable.addListener(new ChangeListener() {
			@Override
			public void changed (ChangeEvent event, Actor actor) {
				if (actor instanceof RaceSelectButton) {
					updatePlayerDrawables();
				}
			}
		});
		
		layout.addActor(sexButtonsTable);
				
		Table raceButtonsTable = new Table();
		raceButtonsTable.defaults().pad(20f).padBottom(40f).center();
				
		// Race previews start from the male presets, matching the sex button checked above.
		RaceSelectButton humanButton = new RaceSelectButton(LanguagesManager.string("human"), 
				createDefaultPlayerDrawable(PlayerSex.MALE, PlayerRace.HUMAN),
				PlayerRace.HUMAN);
		humanButton.setChecked(true);		
		raceButtonsTable.add(UIUtils.addButtonDownEffect(humanButton));
				
		RaceSelectButton elfButton = new RaceSelectButton(LanguagesManager.string("elf"), 
				createDefaultPlayerDrawable(PlayerSex.MALE, PlayerRace.ELF),
				PlayerRace.ELF);
		raceButtonsTable.add(UIUtils.addButtonDownEffect(elfButton));
		
		RaceSelectButton orcButton = new RaceSelectButton(LanguagesManager.string("orc"), 
				createDefaultPlayerDrawable(PlayerSex.MALE, PlayerRace.ORC),
				PlayerRace.ORC);
		raceButtonsTable.add(UIUtils.addButtonDownEffect(orcButton));
		
		mRaceButtonGroup = new ButtonGroup(humanButton, elfButton, orcButton);
		mRaceButtonGroup.setMaxCheckCount(1);
		mRaceButtonGroup.setMinCheckCount(1);
		
		layout.addActor(raceButtonsTable);		
		
		// "horizontal-button" names a button style in the UI skin.
		TextButton nextButton = new TextButton(LanguagesManager.string("next"), Assets.INSTANCE.mUISkin, "horizontal-button");
		nextButton.addListener(new SoundClickListener(SoundItem.PUSH_BUTTON) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				gotoNextScreen();
			}
		});
		
		// addButtonDownEffect returns a wrapping Group, and the wrapper rather than the bare
		// button goes into the layout.
		Group nextButtonWrapper = UIUtils.addButtonDownEffect(nextButton);
		layout.addActor(nextButtonWrapper);
		
		getHUDStage().addActor(layout);
		
		// Size and position are set after the layout joins the stage. It spans the stage width and
		// sits 60 units below the title label's Y.
		layout.setWidth(getHUDStage().getWidth());
		layout.setY(getTitleLabel().getY() - 60f);
	}

	/**
	 * Turns the two checked buttons into a preset key. For example, female and elf give
	 * "FEMALEELF", the preset with the brown pirate torso and long boots.
	 */
	protected void gotoNextScreen() {
		PlayerSex sex = (PlayerSex) ((RaceSelectButton)mSexButtonGroup.getChecked()).getType();
		PlayerRace race = (PlayerRace) ((RaceSelectButton)mRaceButtonGroup.getChecked()).getType();
		
		PlayerLook look = mDefaultPlayerLooks.get(sex.name() + race.name());
		getGame().setScreen(new FirstOptionPlayerLookScreen(getGame(), look));

	}
	
	/**
	 * Rebuilds each race button's preview for the checked sex. For example, switching to female
	 * makes the orc button render the BODY_female_orc preset. The null check skips the redraw when
	 * no sex button is checked.
	 */
	private void updatePlayerDrawables() {
		RaceSelectButton selectButton = (RaceSelectButton) mSexButtonGroup.getChecked();
		if (selectButton != null) {
			PlayerSex selectSex = (PlayerSex)selectButton.getType();
			for(Button b : mRaceButtonGroup.getButtons()) {
				RaceSelectButton raceButton = (RaceSelectButton)b;
				raceButton.setDrawable(createDefaultPlayerDrawable(selectSex, (PlayerRace)raceButton.getType()));
			}			
		}
	}
	
	/**
	 * Renders the preset's equipment codes as a still image facing DIRECTION.BOTTOM.
	 */
	private Drawable createDefaultPlayerDrawable(PlayerSex sex, PlayerRace race) {
		return Assets.INSTANCE.createPlayerStaticDrawable(getDefaultPlayerLookCodes(sex, race), DIRECTION.BOTTOM);
	}
	
	/**
	 * The key comes from the built look's own sex and race. Registering the same pair twice
	 * replaces the earlier preset.
	 */
	private static void addDefaultPlayerLook(PlayerLookBuilder lookBuilder) {
		PlayerLook look = lookBuilder.bulid();
		mDefaultPlayerLooks.put(look.mSex.name() + look.mRace.name(), look);
	}
	
	/**
	 * Returns the codes of the preset stored for this pair.
	 */
	private static List<String> getDefaultPlayerLookCodes(PlayerSex sex, PlayerRace race) {
		return mDefaultPlayerLooks.get(sex.name() + race.name()).getCodes();
	}	
}
