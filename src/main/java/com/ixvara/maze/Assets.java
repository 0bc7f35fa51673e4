/*
 * Loads and holds the game's shared graphics: a speech font chosen by device language, the main
 * texture atlas, a background atlas chosen by screen width, a UI skin, and one pool for each
 * particle effect file. load() must run before any lookup, because every getter and animation
 * builder reads the fields it fills, and dispose() frees the atlases, font and skin afterwards.
 * Player drawables are cut out of the main atlas by part name and direction. The three
 * IAnimationCreater classes only store parameters and call back into INSTANCE, so their Animations
 * are built from the atlas when create() is called, not when they are constructed.
 */
package com.ixvara.maze;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.ixvara.maze.anim.AnimationGroupDrawable;
import com.ixvara.maze.commons.MazeDynamicObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public enum Assets {

    INSTANCE;

    /**
     * Main atlas used by the particle effects, player parts, findRegion and every animation
     * builder; it stays null until load() runs.
     */
    public TextureAtlas mTextureAtlas;
    public BitmapFont mSpeechFont;
    public Skin mUISkin;

    /**
     * Chosen at load time by obtainTextureAtlasResolution and exposed only through
     * getBackgroundAtlas.
     */
    private TextureAtlas mBackgroundAtlas;
    /**
     * Kept in its own field so that dispose() can free the atlas that was added to the skin.
     */
    private TextureAtlas mUISkinAtlas;
    /**
     * Keyed by particle file name without extension, so "particles/spark.p" is stored as "spark".
     */
    public Map<String, ParticleEffectPool> mParticleEffects = new HashMap<String, ParticleEffectPool>();

    /**
     * These values give the order of the direction blocks inside one player part's regions: a
     * direction's frames start at this value times the frame count per direction.
     */
    public static final int PLAYER_TOP_WALK_INDEX = 0;
    public static final int PLAYER_LEFT_WALK_INDEX = 1;
    public static final int PLAYER_BOTTOM_WALK_INDEX = 2;
    public static final int PLAYER_RIGHT_WALK_INDEX = 3;

    public void load(){
        String fontName = getSpeechFontFileName();
        mSpeechFont = new BitmapFont(Gdx.files.internal("fonts/" + fontName), true);

        mTextureAtlas = new TextureAtlas(Gdx.files.internal("textures/textures.dat"));
        // A screen 800 pixels wide loads "ui/background-720.atlas", and one 600 pixels wide loads
        // "ui/background-480.atlas".
        mBackgroundAtlas = new TextureAtlas(Gdx.files.internal("ui/background-"+obtainTextureAtlasResolution()+".atlas"));
        mUISkin = new Skin();
        mUISkinAtlas = new TextureAtlas(Gdx.files.internal("ui/uiskin.atlas"));
        mUISkin.addRegions(mUISkinAtlas);
        // The language-specific font definitions are added before uiskin.json, so the styles in
        // that file can look the fonts up by name.
        mUISkin.load(Gdx.files.internal("ui/"+getUIFontJSONFileName()+".json"));
        mUISkin.load(Gdx.files.internal("ui/uiskin.json"));

        FileHandle[] effects = Gdx.files.internal("particles/").list();
        for(FileHandle f : effects){
            ParticleEffect effect = new ParticleEffect();
            // Particle images are resolved from the main atlas, so that atlas has to be created
            // before this loop runs.
            effect.load(f, mTextureAtlas);
            // A pool starts with capacity 1 and keeps at most 2 freed effects; obtain() creates a
            // new effect whenever the pool is empty.
            mParticleEffects.put(f.nameWithoutExtension(), new ParticleEffectPool(effect, 1, 2));
        }
    }

    public void dispose(){
        mBackgroundAtlas.dispose();
        mTextureAtlas.dispose();
        mSpeechFont.dispose();
        mUISkin.dispose();
        mUISkinAtlas.dispose();
    }

    public TextureAtlas getBackgroundAtlas(){
        return mBackgroundAtlas;
    }

    private String obtainTextureAtlasResolution(){
        int width = Gdx.graphics.getWidth();
        return width >= 720 ? "720":"480";
    }

    private String getSpeechFontFileName(){
        String locale = Locale.getDefault().getLanguage();
        if ("ru".equals(locale)){
            return "days_20.fnt";
        }
        return "sf_comic.fnt";
    }

    private String getUIFontJSONFileName(){
        String locale = Locale.getDefault().getLanguage();
        if (LanguagesManager.SUPPORTED_LOCALES.contains(locale)){
            return "uiskin_fonts_" + locale;
        }else{
            return "uiskin_fonts_en";
        }
    }

    public boolean isExistsParticleEffect(String name){
        return mParticleEffects.containsKey(name);
    }

    /**
     * Returns null for an unknown name; an effect obtained here comes from the pool and can be
     * handed back to it for reuse.
     */
    public ParticleEffectPool.PooledEffect getParticldeEffect(String name){
        ParticleEffectPool effectPool = mParticleEffects.get(name);
        if (effectPool != null){
            return effectPool.obtain();
        }
        return null;
    }

    /**
     * Assumes a part's regions hold one equal block of frames for each direction. With four
     * directions and 12 regions, countFrames is 3, and LEFT (index 1) returns regions 3 to 5.
     */
    public TextureRegion[] getPlayerTextureParts(String partName, MazeDynamicObject.DIRECTION direction){
        Array<TextureAtlas.AtlasRegion> regions = mTextureAtlas.findRegions(partName);
        // A part with fewer regions than there are directions yields null, and
        // createPlayerDrawableForUI skips that part.
        if (regions.size < MazeDynamicObject.DIRECTION.values().length){
            return null;
        }
        // Integer division drops any leftover regions: 13 regions over four directions still gives
        // 3 frames each, and the last region is never used.
        int countFrames = regions.size / MazeDynamicObject.DIRECTION.values().length;
        int startIndex = countFrames * directionToRegionIndex(direction);
        TextureRegion[] result = new TextureRegion[countFrames];
        for (int i = 0; i < countFrames; ++i){
            result[i] = regions.get(startIndex + i);
        }
        return result;
    }

    public AnimationGroupDrawable createPlayerStaticDrawable(List<String> playerimages, MazeDynamicObject.DIRECTION dir){
        return createPlayerDrawableForUI(playerimages, dir, false);
    }

    /**
     * Stacks one Animation per part name at 0.08 s per frame, in list order. Names with too few
     * regions are skipped, so an empty or fully unmatched list gives a drawable with no
     * animations.
     */
    public AnimationGroupDrawable createPlayerDrawableForUI(List<String> playerimages, MazeDynamicObject.DIRECTION dir, boolean animated){

        List<Animation> animations = new ArrayList<Animation>();
        for(String partName : playerimages){
            TextureRegion[] parts = getPlayerTextureParts(partName, dir);
            if (parts == null) continue;
            if (!animated){
                // A static drawable keeps only the direction's first frame.
                parts = new TextureRegion[]{parts[0]};
            }
            animations.add(new Animation(0.08f, parts));
        }

        AnimationGroupDrawable drawable = new AnimationGroupDrawable(animations.toArray(new Animation[animations.size()]));
        drawable.setFlip(false);
        return drawable;
    }

    /**
     * Works on a copy, so flipping never changes the region shared through the atlas. The copy is
     * flipped vertically only when it isn't already, matching the speech font, which is also
     * loaded flipped.
     */
    public TextureRegion findRegion(String imageName, boolean flip){
        TextureAtlas.AtlasRegion region = mTextureAtlas.findRegion(imageName);
        if (region == null) return null;
        region = new TextureAtlas.AtlasRegion(region);
        if (!region.isFlipY() && flip){
            region.flip(false, true);
        }
        return region;
    }

    /**
     * Fallback image for lookups that fail; this returns null too if the atlas has no
     * "texture_not_found" region.
     */
    public TextureRegion notFoundTexture(){
        return findRegion("texture_not_found", true);
    }

    /**
     * Plays every region sharing one name, in the order findRegions returns them, with the given
     * play mode.
     */
    public static class AnimatedIndexTextures implements IAnimationCreater {

        private String textureName;
        private int mPlayMode;
        private float mTimePerFrame;

        public AnimatedIndexTextures(String baseTextureName, int playMode, float timePerFrame){
            textureName = baseTextureName;
            mPlayMode = playMode;
            mTimePerFrame = timePerFrame;
        }

        @Override
        public Animation create() {
            // Delegates to the singleton, so create() is only valid after Assets.load().
            return INSTANCE.createAnimation(this);
        }
    }

    private Animation createAnimation(AnimatedIndexTextures indexTextures){
        Array<TextureAtlas.AtlasRegion> regions = mTextureAtlas.findRegions(indexTextures.textureName);
        if (regions == null) return null;
        Animation animation = new Animation(indexTextures.mTimePerFrame, regions);
        animation.setPlayMode(indexTextures.mPlayMode);
        return animation;
    }

    /**
     * Each named frame passes through findRegion, so the frames come back flipped; a missing name
     * adds a null frame.
     */
    private Animation createAnimation(AnimatedTextures animatedTextures, int playMode){

        List<TextureRegion> regions = new ArrayList<TextureRegion>();
        for (String name : animatedTextures.mTextures){
            regions.add(findRegion(name, true));
        }

        Animation animation = new Animation(animatedTextures.mTimePerFrame, regions.toArray(new TextureRegion[regions.size()]));
        animation.setPlayMode(playMode);
        return animation;
    }

    /**
     * Splits one region into a grid and plays one row of it. For example, a 128x64 region with
     * 32x32 frames gives 2 rows of 4, and mRow 1 plays the second row's 4 frames.
     */
    private Animation createAnimation(AnimatedSplitedTexture animatedTextures, int playMode){
        TextureAtlas.AtlasRegion region = mTextureAtlas.findRegion(animatedTextures.mTexture);
        if (region == null) return null;
        TextureRegion[][] textures = region.split(animatedTextures.mFrameWidth, animatedTextures.mFrameHeight);
        Animation animation = new Animation(animatedTextures.mTimePerFrame, textures[animatedTextures.mRow]);
        animation.setPlayMode(playMode);
        return animation;
    }

    public static class AnimatedTextures implements IAnimationCreater {

        List<String> mTextures = new ArrayList<String>();
        float mTimePerFrame = 1.0f;

        /**
         * Frame names are the base name plus a zero-based counter, so ("coin", 3, 0.1f) uses
         * coin0, coin1 and coin2; create() always loops these frames.
         */
        public AnimatedTextures(String baseTextureName, int countFrames, float timePerFrame){
            for (int i = 0; i < countFrames; ++i){
                mTextures.add(baseTextureName + i);
            }
            mTimePerFrame = timePerFrame;
        }

        @Override
        public Animation create() {
            return INSTANCE.createAnimation(this, Animation.LOOP);
        }
    }

    public static class AnimatedSplitedTexture implements IAnimationCreater {

        private String mTexture;
        private int mFrameWidth, mFrameHeight;
        float mTimePerFrame;
        private int mRow;
        private int mPlayMode;

        public AnimatedSplitedTexture(String baseTextureName, int frameWidth, int frameHeight, float timePerFrame, int row, int playMode){
            mTexture = baseTextureName;
            mFrameWidth = frameWidth;
            mFrameHeight = frameHeight;
            mTimePerFrame = timePerFrame;
            mRow = row;
            mPlayMode = playMode;
        }

        @Override
        public Animation create() {
            return INSTANCE.createAnimation(this, mPlayMode);
        }
    }


    public static interface IAnimationCreater {

        Animation create();
    }

    /**
     * Any direction other than TOP, LEFT or BOTTOM, including null, falls back to the right-walk
     * index.
     */
    private static int directionToRegionIndex(MazeDynamicObject.DIRECTION dir){
        if(dir == MazeDynamicObject.DIRECTION.TOP){
            return PLAYER_TOP_WALK_INDEX;
        }else if (dir == MazeDynamicObject.DIRECTION.LEFT){
            return PLAYER_LEFT_WALK_INDEX;
        }else if (dir == MazeDynamicObject.DIRECTION.BOTTOM){
            return PLAYER_BOTTOM_WALK_INDEX;
        }
        return PLAYER_RIGHT_WALK_INDEX;
    }

}
