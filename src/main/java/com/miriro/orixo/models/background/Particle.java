/*
 * A pooled sprite that Background obtains, adds as a child and starts with actRandomAction: it
 * takes one of the shared drawables, a random scale, rotation and weighted spawn sector, drifts
 * along its rotation angle while fading in, holding and fading out, then removes itself and
 * returns to the pool. Background sets its RGB each frame; only alpha is animated here.
 */
package com.miriro.orixo.models.background;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;

class Particle extends Image {
    private final float PARTICLE_MAX_LIFETIME = 6;
    private final float PARTICLE_MAX_SCALE = 0.9f;
    private final float PARTICLE_MIN_ROTATION = 0;
    private final float PARTICLE_MAX_ROTATION = 360;
    private final float PARTICLE_MAX_ALPHA = 1;
    private final float PARTICLE_MAX_MOVE_BY = 70;
    private final float spawnAreaBufferRatio = 0.1f;
    private Pool<Particle> particlesPool;
    private TextureRegionDrawable[] particleTextureRegionDrawable;
    private final int[][] spawnSectorsGridProbabilityDensity;
    private final int gridDensityTotal;

    public Particle(Pool<Particle> particlesPool, TextureRegionDrawable[] particleTextureRegionDrawable, int[][] spawnSectorsGridProbabilityDensity, int gridDensityTotal) {
        // No drawable until actRandomAction picks one; Scaling.none keeps the texture at its own
        // size.
        super(null, Scaling.none);
        this.particlesPool = particlesPool;
        this.particleTextureRegionDrawable = particleTextureRegionDrawable;
        this.spawnSectorsGridProbabilityDensity = spawnSectorsGridProbabilityDensity;
        this.gridDensityTotal = gridDensityTotal;

        setOrigin(Align.center);
        setTouchable(Touchable.disabled);
    }

    public void actRandomAction() {
        // Lifetime 3 to 6 s, opacity 0.5 to 1, scale 0.54 to 0.9, drift 35 to 70. Fade-in and
        // fade-out each take 30% of the lifetime and the hold the other 40%, so the alpha sequence
        // ends with the move: 5 s splits into 1.5, 2 and 1.5.
        float lifetime = MathUtils.random(0.5f, 1) * PARTICLE_MAX_LIFETIME;
        float particleOpacity = MathUtils.random(0.5f, 1) * PARTICLE_MAX_ALPHA;
        float scale = MathUtils.random(0.6f, 1) * PARTICLE_MAX_SCALE;
        float rotation = MathUtils.random(PARTICLE_MIN_ROTATION, PARTICLE_MAX_ROTATION);
        float moveBy = MathUtils.random(0.5f, 1) * PARTICLE_MAX_MOVE_BY;
        float alphaDuration = lifetime * 0.3f;

        // The drift follows the rotation angle: at 90 degrees and distance 50 it moves (0, 50).
        float xMovement = MathUtils.cosDeg(rotation) * moveBy;
        float yMovement = MathUtils.sinDeg(rotation) * moveBy;

        setScale(scale);
        setRandomPosition();
        setRotation(rotation);
        setDrawable(particleTextureRegionDrawable[MathUtils.random(particleTextureRegionDrawable.length - 1)]);
        // Size comes from the chosen region; alpha starts at 0 so a particle taken from the pool
        // fades in from invisible.
        setSize(getPrefWidth(), getPrefHeight());
        getColor().a = 0;

        addAction(Actions.parallel(
                Actions.moveBy(xMovement, yMovement, lifetime),
                Actions.sequence(
                        Actions.alpha(particleOpacity, alphaDuration),
                        Actions.delay(lifetime - 2f * alphaDuration),
                        Actions.fadeOut(alphaDuration)
                ),
                Actions.sequence(
                        Actions.scaleTo(scale, scale, lifetime / 2f, Interpolation.pow2Out)
                )
        ));

        // Actions.after waits for the actions already on the actor, the parallel group above,
        // before removing and freeing the particle, so it has to be added after that group.
        addAction(Actions.after(Actions.run(() -> {
            remove();
            particlesPool.free(this);
        })));
    }

    private void setRandomPosition() {
        // Draws a value from 1 to gridDensityTotal inclusive; the chosen sector is the first whose
        // running sum of weights reaches it. gridDensityTotal must not exceed the table's sum, or
        // no sector is reached and the particle keeps its old position.
        int randomDensity = MathUtils.random(1, gridDensityTotal);

        // The outer index i spans 16 sectors across the width and j spans 10 up the height, inside
        // a 10% margin on every side: a 1000-wide parent gives sectors 50 wide starting at x 100.
        float sectorWidth = getParent().getWidth() * (1 - 2 * spawnAreaBufferRatio) / spawnSectorsGridProbabilityDensity.length;
        float sectorHeight = getParent().getHeight() * (1 - 2 * spawnAreaBufferRatio) / spawnSectorsGridProbabilityDensity[0].length;

        for (int i = 0; i < spawnSectorsGridProbabilityDensity.length; i++) {
            for (int j = 0; j < spawnSectorsGridProbabilityDensity[0].length; j++) {
                // Each sector is picked with probability weight/1144; a draw of 95 passes the 90
                // of i 0 and lands at i 1, j 0, giving x 100 + 50 + 25 = 175 for that parent.
                randomDensity -= spawnSectorsGridProbabilityDensity[i][j];

                if (randomDensity <= 0) {
                    // This places the particle's lower-left corner at the sector's centre.
                    setPosition(
                            getParent().getWidth() * (spawnAreaBufferRatio) + (sectorWidth * i) + (sectorWidth / 2f),
                            getParent().getHeight() * (spawnAreaBufferRatio) + (sectorHeight * j) + (sectorHeight / 2f));
                    return;
                }
            }
        }

        // This shouldn't happen
        System.out.println("IF THIS GETS PRINTED, THERE IS A PROBLEM");
    }
}
