/*
 * Draws an animated backdrop: a full-size vertical two-colour gradient picked from a fixed list of
 * schemes, plus a stream of drifting particles. Each gradient is a cached 2x2 texture stretched
 * over an image; changing scheme crossfades between two stacked images that swap roles after every
 * change. A repeating action on the group takes a particle from a pool every half second; the
 * particle picks a weighted spawn cell, runs a grow, drift and fade animation, and frees itself to
 * the pool when its actions end. setSize resizes both gradient images along with the group.
 */
package com.miriro.orixo.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixo.components.ColorScheme;
import com.miriro.orixo.utils.Assets;

import java.util.Random;

public class Background extends Group {

    /**
     * Eight schemes; any index given to the constructor or setColorScheme must be 0 to 7, or the
     * array lookups throw ArrayIndexOutOfBoundsException.
     */
    public ColorScheme[] colorSchemes =   {
            new ColorScheme(new Color(0xffae83ff), new Color(0x730d3cff)),
            new ColorScheme(new Color(0x029de0ff), new Color(0xa10b66ff)),
            new ColorScheme(new Color(0xbda740ff), new Color(0x00252dff)),
            new ColorScheme(new Color(0x91268eff), new Color(0x0d146cff)),
            new ColorScheme(new Color(0x007466ff), new Color(0x001a2cff)),
            new ColorScheme(new Color(0x00a393ff), new Color(0x7c434aff)),
            new ColorScheme(new Color(0x1fc7adff), new Color(0x5a0965ff)),
            new ColorScheme(new Color(0xc74755ff), new Color(0x000f41ff)),
            };

    /**
     * Filled lazily, one slot per scheme, so each gradient texture is built at most once.
     */
    private final Texture textures[] = new Texture[colorSchemes.length];

    private int currentColorSchemeIndex;

    /**
     * Two stacked images crossfade scheme changes; the references swap after each change, so
     * current always names the one most recently faded in.
     */
    private Image backgrounsColorCurrent;
    private Image backgrounsColorHidden;
    private final float TRANSITION_SPEED = 0.8f;

    private TextureRegionDrawable fogTextureRegionDrawable[];
    private Random rand = new Random();
    private final int FOG_COUNT = 50;

    private Pool<Particle> particlesPool;
    private TextureRegionDrawable particleTextureRegionDrawable[];

    /**
     * Seconds between spawns; with lifetimes of 3 to 6 seconds, about a dozen particles are alive
     * at most, and the pool grows to match.
     */
    private float particleSpawnDelay = 0.5f;

    public Background(TextureAtlas atlas, int colorSchemeIndex) {

        setTouchable(Touchable.disabled);
        setTransform(false);

        this.currentColorSchemeIndex = colorSchemeIndex;

        // Initialize background color
        Texture texture = getTexture(this.currentColorSchemeIndex);
        // Samples only the inner part of the 2x2 texture, so under linear filtering most of the
        // stretched image is the blend between the two rows rather than flat bands.
        TextureRegion tr = new TextureRegion(texture, 0.13f, 0.13f, 0.87f, 0.87f);
        TextureRegionDrawable trd = new TextureRegionDrawable(tr);
        backgrounsColorCurrent = new Image(trd, Scaling.stretch);
        // Starts empty and fully transparent; it first gets a drawable and fades in on the first
        // setColorScheme call.
        backgrounsColorHidden = new Image();
        backgrounsColorHidden.addAction(Actions.fadeOut(0f));
        addActor(backgrounsColorCurrent);
        addActor(backgrounsColorHidden);

        // Map fog texture variations
        fogTextureRegionDrawable = new TextureRegionDrawable[] {
                new TextureRegionDrawable(new TextureRegion(atlas.findRegion(Assets.RegionName.FOG1.value))),
                new TextureRegionDrawable(new TextureRegion(atlas.findRegion(Assets.RegionName.FOG2.value))),
                new TextureRegionDrawable(new TextureRegion(atlas.findRegion(Assets.RegionName.FOG3.value))),
                new TextureRegionDrawable(new TextureRegion(atlas.findRegion(Assets.RegionName.FOG4.value))),
                new TextureRegionDrawable(new TextureRegion(atlas.findRegion(Assets.RegionName.FOG5.value))),
                new TextureRegionDrawable(new TextureRegion(atlas.findRegion(Assets.RegionName.FOG6.value)))
        };

        particleTextureRegionDrawable = new TextureRegionDrawable[] {
                new TextureRegionDrawable(new TextureRegion(atlas.findRegion(Assets.RegionName.BACKGROUND_PARTICLE_1.value))),
                new TextureRegionDrawable(new TextureRegion(atlas.findRegion(Assets.RegionName.BACKGROUND_PARTICLE_2.value)))
        };

        initializeParticles();

    }

    public void setColorScheme(int colorSchemeIndex) {
        this.currentColorSchemeIndex = colorSchemeIndex;

        // Sending the outgoing image to the back lets the incoming one fade in on top of it.
        backgrounsColorCurrent.toBack();
        backgrounsColorHidden.setDrawable(
            new TextureRegionDrawable(
                new TextureRegion(
                    getTexture(this.currentColorSchemeIndex),
                    0.13f,
                    0.13f,
                    0.87f,
                    0.87f
                )
            )
        );

        backgrounsColorHidden.addAction(
            Actions.fadeIn(TRANSITION_SPEED)
        );
        // The old image disappears instantly, but only after the fade-in time, so no gap shows
        // between the two gradients.
        backgrounsColorCurrent.addAction(
            Actions.delay(
                TRANSITION_SPEED,
                Actions.fadeOut(0)
            )
        );

        // After the swap, the next call treats the image now fading in as current.
        Image temp = backgrounsColorCurrent;
        backgrounsColorCurrent = backgrounsColorHidden;
        backgrounsColorHidden = temp;
    }

    private Texture getTexture(int colorSchemeIndex) {
        if (textures[colorSchemeIndex] == null) {
            // Row 0 takes the top colour and row 1 the bottom colour; linear filtering blends them
            // when the texture is stretched.
            Pixmap pixmap = new Pixmap(2, 2, Pixmap.Format.RGBA8888);
            pixmap.setColor(colorSchemes[colorSchemeIndex].getTopColor());
            pixmap.fillRectangle(0, 0, 2, 1);
            pixmap.setColor(colorSchemes[colorSchemeIndex].getBottomColor());
            pixmap.fillRectangle(0, 1, 2, 1);
            Texture texture = new Texture(pixmap);
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // The pixels are uploaded when the Texture is created, so the pixmap can be freed
            // right away.
            pixmap.dispose();
            textures[colorSchemeIndex] = texture;
        }
        return textures[colorSchemeIndex];
    }

    private void initializeParticles() {
        // Each new particle is added as a child of this group when created and stays a child while
        // pooled, so a freed particle is reused in place and not added again.
        particlesPool = new Pool<Particle>() {
            @Override
            protected Particle newObject() {
                Particle particle = new Particle(
                        particleTextureRegionDrawable[1], Scaling.none
                );
                addActor(particle);
                return particle;
            }
        };


        addAction(
            Actions.repeat(
                RepeatAction.FOREVER,
                Actions.sequence(
                    Actions.run(
                        new Runnable() {
                            @Override
                            public void run() {
                                particlesPool.obtain().actRandomAction();
                            }
                        }
                    ),
                    Actions.delay(particleSpawnDelay)
                )
            )
        );
    }

    private float getRandom(float min, float max) {
        return min + rand.nextFloat() * (max - min);
    }

    /**
     * Image that runs one random drift animation per spawn and frees itself back to the outer pool
     * afterwards.
     */
    class Particle extends Image {

        private final float PARTICLE_MAX_LIFETIME = 6f;
        private final float PARTICLE_MAX_SCALE = 0.9f;
        private final float PARTICLE_MIN_ROTATION = 0f;
        private final float PARTICLE_MAX_ROTATION = 360f;
        private final float PARTICLE_MAX_ALPHA = 1f;
        private final float PARTICLE_MAX_MOVE_BY = 70f;

        /**
         * Spawn weights over 16 rows by 10 columns; the row index maps to y and the column to x,
         * and the zero-weight cells in the middle are never picked, which keeps particles out of
         * the central area.
         */
        private int spawnSectorsGridProbabilityDensity[][] = new int[][] {
                {9,9,9,9,9,9,9,9,9,9},
                {9,9,9,9,9,9,9,9,9,9},
                {9,9,9,9,9,9,9,9,9,9},
                {9,9,9,9,9,9,9,9,9,9},
                {9,9,9,9,4,4,9,9,9,9},
                {9,9,9,4,0,0,4,9,9,9},
                {9,2,4,0,0,0,0,4,2,9},
                {9,4,0,0,0,0,0,0,4,9},
                {9,4,0,0,0,0,0,0,4,9},
                {9,2,4,0,0,0,0,4,2,9},
                {9,9,9,4,0,0,4,9,9,9},
                {9,9,9,9,4,4,9,9,9,9},
                {9,9,9,9,9,9,9,9,9,9},
                {9,9,9,9,9,9,9,9,9,9},
                {9,9,9,9,9,9,9,9,9,9},
                {9,9,9,9,9,9,9,9,9,9}
        };

        private int spawnSectorXCount = spawnSectorsGridProbabilityDensity[0].length;
        private int spawnSectorYCount = spawnSectorsGridProbabilityDensity.length;

        /**
         * Sum of all weights, 1116 for this grid, computed in the constructor and used as the
         * bound of the random draw.
         */
        private int total = 0;
        private float spawnAreaBuffer = 100f;

        public Particle(Drawable drawable, Scaling scaling) {
            super(drawable, scaling);
            setOrigin(Align.center);
            setTouchable(Touchable.disabled);
            // Starts transparent so a new particle shows nothing before its first animation.
            getColor().a = 0f;

            for (int i = 0; i < spawnSectorYCount; i++) {
                for (int j = 0; j < spawnSectorXCount; j++) {
                    total += spawnSectorsGridProbabilityDensity[i][j];
                }
            }
        }

        public void actRandomAction() {
            // Animation params
            float scalar = getRandom(0.5f, 1f);
            float lifeTime = PARTICLE_MAX_LIFETIME * scalar;
            float randomDestinationScale = PARTICLE_MAX_SCALE * scalar;
            float randomRotation = getRandom(PARTICLE_MIN_ROTATION, PARTICLE_MAX_ROTATION);
            float randomMoveBy = PARTICLE_MAX_MOVE_BY * scalar;

            // Animation consts
            float fadeInDuration = lifeTime * 0.3f;
            float sizeTransitionDuration = lifeTime / 2f;

            // Calculate move by vector
            float moveByX = MathUtils.cosDeg(randomRotation) * randomMoveBy;
            float moveByY = MathUtils.sinDeg(randomRotation) * randomMoveBy;

            // Scale is reset to zero so a reused particle begins hidden; its alpha is already zero
            // from the previous fade-out.
            setScale(0);
            setRandomPosition();
            setRotation(randomRotation);
            // Replaces the placeholder drawable given by the pool with one of the two particle
            // textures, chosen at random.
            setDrawable(particleTextureRegionDrawable[rand.nextInt(particleTextureRegionDrawable.length)]);
            addAction(
                Actions.parallel(
                    Actions.moveBy(moveByX, moveByY, lifeTime),
                    Actions.sequence(
                        Actions.alpha(PARTICLE_MAX_ALPHA * scalar, fadeInDuration),
                        Actions.delay(lifeTime - (2 * fadeInDuration)),
                        Actions.fadeOut(fadeInDuration)
                    ),
                    Actions.sequence(
                        Actions.scaleTo(
                            randomDestinationScale,
                            randomDestinationScale,
                            sizeTransitionDuration,
                            Interpolation.pow2Out
                        ),
                        Actions.scaleTo(
                            0,
                            0,
                            sizeTransitionDuration,
                            Interpolation.pow2In
                        )
                    )
                )
            );
            // after waits for every action already on the particle to finish before freeing it, so
            // a particle is never reused mid-animation.
            addAction(
                Actions.after(
                    Actions.run(
                        new Runnable() {
                            @Override
                            public void run() {
                                particlesPool.free(Particle.this);
                            }
                        }
                    )
                )
            );
        }

        // Picks a sector weighted by the probability density grid and places the particle at its center
        private void setRandomPosition() {
            // Draws from 1 to total and subtracts weights in row order until the value reaches
            // zero or below; a draw of 95 passes row 0 (90) and stops at row 1, column 0. A zero
            // weight can never end the search, and a parent is needed, which the pool provides.
            int sectorIndex = rand.nextInt(total) + 1;
            // Sector sizes come from the parent's current size, so each spawn follows any resize
            // that came before it.
            float sectorWidth =
                    (getParent().getWidth() - spawnAreaBuffer * 2) / spawnSectorXCount;
            float sectorHeight =
                    (getParent().getHeight() - spawnAreaBuffer * 2) / spawnSectorYCount;

            for (int i = 0; i < spawnSectorYCount; i++) {
                for (int j = 0; j < spawnSectorXCount; j++) {
                    sectorIndex -= spawnSectorsGridProbabilityDensity[i][j];
                    if (sectorIndex <= 0) {
                        setPosition(
                            spawnAreaBuffer + (sectorWidth * j) + sectorWidth / 2f,
                            spawnAreaBuffer + (sectorHeight * i) + sectorHeight / 2f
                        );
                        return;
                    }
                }
            }

            System.out.println("IF THIS GETS PRINTED, THERE IS A PROBLEM");
            setPosition(
                spawnAreaBuffer + rand.nextFloat() * (getParent().getWidth() - spawnAreaBuffer * 2),
                spawnAreaBuffer + rand.nextFloat() * (getParent().getHeight() - spawnAreaBuffer * 2)
            );
        }

    }

    @Override
    public void setSize(float width, float height) {
        // Both gradient images are resized here, since they do not follow the group's size on
        // their own.
        super.setSize(width, height);
        backgrounsColorCurrent.setSize(width, height);
        backgrounsColorHidden.setSize(width, height);
    }

    public int getCurrentColorSchemeIndex() {
        return currentColorSchemeIndex;
    }
}
