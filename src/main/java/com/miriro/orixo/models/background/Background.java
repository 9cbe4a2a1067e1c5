/*
 * Draws an animated backdrop in three layers: a two-colour gradient shader rendered into a
 * half-resolution frame buffer and stretched over the group, grey hexagons in the top-left and
 * bottom-right corners that lighten whatever lies beneath them, and pooled particles spawned twice
 * a second. The gradient is re-rendered once per frame: draw calls prepareBackgroundFBO unless it
 * already ran that frame, and clears the flag afterwards. act advances the shader's time uniform,
 * setSize re-lays the hexagons against the new edges, and dispose releases the shaders and the
 * frame buffer.
 */
package com.miriro.orixo.models.background;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.ScreenUtils;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.utils.Assets;

public class Background extends Group {
    private final Orixo myGame;
    private ShaderProgram shaderProgramWithFog;
    private ShaderProgram shaderProgramWithoutFog;
    private Sprite bgSprite;
    /**
     * Starts the shader's u_time at a random value from 0 to 100000, so each instance begins at a
     * different point of the noise animation.
     */
    private float backgroundNoiseTime = MathUtils.random(100000);

    private Pool<Particle> particlesPool;
    private final float particleSpawnDelay = 0.5f;
    private TextureRegionDrawable[] particleTextureRegionDrawable;
    private Group hexagonsContainer;
    /**
     * Hexagons anchored to the top-left and bottom-right corners; their grid offsets are turned
     * into positions against the group's current size in refreshBackgroundHexagonsPositions.
     */
    private Array<BackgroundHexagon> topLeftHexagons = new Array<>();
    private Array<BackgroundHexagon> bottomRightHexagons = new Array<>();

    private FrameBuffer fboScreen;
    private TextureRegion fboRegion;
    /**
     * True once the gradient has been rendered into fboScreen for the current frame; set by
     * prepareBackgroundFBO and cleared at the end of draw.
     */
    private boolean backgroundFboReady;

    public Background(Orixo myGame) {
        this.myGame = myGame;
        setTouchable(Touchable.disabled);
        setTransform(false);

        try {
            // Half the back-buffer size on each axis, so the shader fills a quarter of the pixels;
            // draw stretches the result back over the whole group.
            fboScreen = new FrameBuffer(
                    Pixmap.Format.RGBA8888,
                    Gdx.graphics.getBackBufferWidth() / 2,
                    Gdx.graphics.getBackBufferHeight() / 2,
                    false);
        } catch (IllegalStateException ignored) {
            // Fall back to RGB565 when an RGBA8888 frame buffer cannot be created
            fboScreen = new FrameBuffer(
                    Pixmap.Format.RGB565,
                    Gdx.graphics.getBackBufferWidth() / 2,
                    Gdx.graphics.getBackBufferHeight() / 2,
                    false);
        }

        fboRegion = new TextureRegion();

        // initializeGradient must run first because it creates bgSprite, which setSize resizes.
        // The hexagon container becomes a child before any particle exists, so particles spawned
        // later are drawn above it.
        initializeGradient();
        initializeBackgroundFogs();
        initializeBackgroundHexagons();
        initializeParticles();
    }

    private void initializeGradient() {
        bgSprite = new Sprite(myGame.assets.unitPixel);
        // With pedantic off, setting a uniform the compiled program does not use is ignored
        // instead of throwing, so both programs can be given the same set of uniforms.
        ShaderProgram.pedantic = false;
        String vertShader = Gdx.files.internal("shaders/bgGradient.vert").readString();
        String fragShader = Gdx.files.internal("shaders/bgTwoPointsGradient.frag").readString();
        String fragShaderWithFog = Gdx.files.internal("shaders/bgTwoPointsGradientWithFog.frag").readString();

        // Both programs share the vertex shader and differ only in the fragment shader;
        // prepareBackgroundFBO picks one by the theme's FOG_ENABLED. A compile failure prints the
        // log and ends the process; a non-empty log after a successful compile is printed as
        // warnings.
        shaderProgramWithoutFog = new ShaderProgram(vertShader, fragShader);
        if (!shaderProgramWithoutFog.isCompiled()) {
            System.err.println(shaderProgramWithoutFog.getLog());
            System.exit(0);
        }
        if (shaderProgramWithoutFog.getLog().length() != 0) {
            System.out.println(shaderProgramWithoutFog.getLog());
        }

        shaderProgramWithFog = new ShaderProgram(vertShader, fragShaderWithFog);
        if (!shaderProgramWithFog.isCompiled()) {
            System.err.println(shaderProgramWithFog.getLog());
            System.exit(0);
        }
        if (shaderProgramWithFog.getLog().length() != 0) {
            System.out.println(shaderProgramWithFog.getLog());
        }
    }

    private void initializeBackgroundFogs() {

    }

    private void initializeParticles() {
        // Weights of the spawn sectors across the screen.
        // Sectors with larger values are more likely to be picked as a particle's spawn position.
        int[][] spawnSectorsGridProbabilityDensity = new int[][]{
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 4, 4, 9, 9, 9, 9},
                {9, 9, 9, 4, 2, 2, 4, 9, 9, 9},
                {9, 2, 4, 1, 1, 1, 1, 4, 2, 9},
                {9, 4, 1, 1, 1, 1, 1, 1, 4, 9},
                {9, 4, 1, 1, 1, 1, 1, 1, 4, 9},
                {9, 2, 4, 1, 1, 1, 1, 4, 2, 9},
                {9, 9, 9, 4, 2, 2, 4, 9, 9, 9},
                {9, 9, 9, 9, 4, 4, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
        };

        // Sum of all weights, 1144 for this table; Particle draws a number from 1 to this total to
        // pick a sector.
        int total = 0;
        for (int i = 0; i < spawnSectorsGridProbabilityDensity.length; i++) {
            for (int j = 0; j < spawnSectorsGridProbabilityDensity[0].length; j++) {
                total += spawnSectorsGridProbabilityDensity[i][j];
            }
        }

        final int gridDensityTotal = total;

        particleTextureRegionDrawable = new TextureRegionDrawable[]{
                new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.BACKGROUND_PARTICLE_1))),
                new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.BACKGROUND_PARTICLE_2))),
        };

        // newObject only runs on obtain, from the spawn action during act, by which time
        // particlesPool is assigned, so each particle receives the pool it later frees itself back
        // to. All particles share the same drawables and weight table.
        particlesPool = new Pool<Particle>() {
            @Override
            protected Particle newObject() {
                return new Particle(
                        particlesPool,
                        particleTextureRegionDrawable,
                        spawnSectorsGridProbabilityDensity,
                        gridDensityTotal
                );
            }
        };

        // Endless loop: one particle every 0.5 s, the first on the first act.
        addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                Actions.run(() -> {
                    Particle particle = particlesPool.obtain();
                    // The particle is added before actRandomAction because its spawn position is
                    // computed from the parent's width and height.
                    addActor(particle);
                    particle.actRandomAction();
                }),
                Actions.delay(particleSpawnDelay)
        )));
    }

    /**
     * Runs every draw: copies the theme's particle RGB onto each particle while keeping its
     * current alpha, so a theme change shows on the next frame without disturbing fades. Only
     * direct children are scanned, so the hexagons inside the container keep their own colours.
     */
    private void refreshColors() {
        for (Actor actor : getChildren()) {
            if (actor instanceof Particle) {
                Color color = myGame.colorTheme.BACKGROUND_PARTICLE;
                actor.setColor(color.r, color.g, color.b, actor.getColor().a);
            }
        }
    }

    private void initializeBackgroundHexagons() {
        hexagonsContainer = new Group() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // DST_COLOR, ONE makes each pixel dst*src + dst = dst*(1 + src): a hexagon of grey
                // 0.1125 brightens the gradient under it by about 11%, and black leaves it
                // unchanged. setBlendFunction flushes pending sprites, so the change covers only
                // the hexagons, and the default blend is restored for the particles drawn next.
                batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);
                super.draw(batch, parentAlpha);
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }
        };

        hexagonsContainer.setTouchable(Touchable.disabled);
        hexagonsContainer.setTransform(false);

        NinePatchDrawable hexagonDrawable = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH));

        // Offsets are in 150-unit steps: x counts rightward from the left edge, y downward from
        // the top. Rows hold 2, 3, 4, 2 and 1 cells.
        topLeftHexagons.add(new BackgroundHexagon(myGame, 0, 0, hexagonDrawable));
        topLeftHexagons.add(new BackgroundHexagon(myGame, 1, 0, hexagonDrawable));

        topLeftHexagons.add(new BackgroundHexagon(myGame, 0, -1, hexagonDrawable));
        topLeftHexagons.add(new BackgroundHexagon(myGame, 1, -1, hexagonDrawable));
        topLeftHexagons.add(new BackgroundHexagon(myGame, 2, -1, hexagonDrawable));

        topLeftHexagons.add(new BackgroundHexagon(myGame, 0, -2, hexagonDrawable));
        topLeftHexagons.add(new BackgroundHexagon(myGame, 1, -2, hexagonDrawable));
        topLeftHexagons.add(new BackgroundHexagon(myGame, 2, -2, hexagonDrawable));
        topLeftHexagons.add(new BackgroundHexagon(myGame, 3, -2, hexagonDrawable));

        topLeftHexagons.add(new BackgroundHexagon(myGame, 0, -3, hexagonDrawable));
        topLeftHexagons.add(new BackgroundHexagon(myGame, 1, -3, hexagonDrawable));

        topLeftHexagons.add(new BackgroundHexagon(myGame, 0, -4, hexagonDrawable));

        // Mirror layout for the bottom-right corner: x counts leftward from the right edge, y
        // upward from the bottom, with rows of 3, 2, 3 and 1 cells.
        bottomRightHexagons.add(new BackgroundHexagon(myGame, 0, 0, hexagonDrawable));
        bottomRightHexagons.add(new BackgroundHexagon(myGame, -1, 0, hexagonDrawable));
        bottomRightHexagons.add(new BackgroundHexagon(myGame, -2, 0, hexagonDrawable));

        bottomRightHexagons.add(new BackgroundHexagon(myGame, 0, 1, hexagonDrawable));
        bottomRightHexagons.add(new BackgroundHexagon(myGame, -1, 1, hexagonDrawable));

        bottomRightHexagons.add(new BackgroundHexagon(myGame, 0, 2, hexagonDrawable));
        bottomRightHexagons.add(new BackgroundHexagon(myGame, -1, 2, hexagonDrawable));
        bottomRightHexagons.add(new BackgroundHexagon(myGame, -2, 2, hexagonDrawable));


        bottomRightHexagons.add(new BackgroundHexagon(myGame, 0, 3, hexagonDrawable));

        for (BackgroundHexagon hexagon : topLeftHexagons) {
            hexagonsContainer.addActor(hexagon);
        }
        for (BackgroundHexagon hexagon : bottomRightHexagons) {
            hexagonsContainer.addActor(hexagon);
        }

        // Uses the group's size at construction; setSize repeats this once the real size is set.
        refreshBackgroundHexagonsPositions();

        addActor(hexagonsContainer);
    }

    private void refreshBackgroundHexagonsPositions() {
        for (BackgroundHexagon hexagon : topLeftHexagons) {
            // Centre x = gridX*150 + 75, centre y = height + gridY*150; cell (1, -2) in a
            // 1080x1920 group centres at (225, 1620), and cell (0, 0) sits half above the top
            // edge.
            hexagon.setPosition(hexagon.getWorldPos().x + hexagon.getWidth() / 2f, getHeight() + hexagon.getWorldPos().y, Align.center);
        }
        for (BackgroundHexagon hexagon : bottomRightHexagons) {
            // Centre x = width + gridX*150 - 75, centre y = gridY*150; cell (-1, 1) in a 1080-wide
            // group centres at (855, 150), and cell (0, 0) straddles the bottom edge.
            hexagon.setPosition(getWidth() + hexagon.getWorldPos().x - hexagon.getWidth() / 2f, hexagon.getWorldPos().y, Align.center);
        }
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // The gradient sprite covers the whole group and hexagon positions depend on width and
        // height, so both follow every resize.
        bgSprite.setSize(width, height);
        refreshBackgroundHexagonsPositions();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        backgroundNoiseTime += delta;
    }

    public void prepareBackgroundFBO(Batch batch) {
        // Marking the frame as rendered lets a caller render the gradient before the stage draws;
        // draw then skips its own call and clears the flag when done.
        backgroundFboReady = true;
        ShaderProgram shader;

        if (!myGame.colorTheme.FOG_ENABLED) {
            shader = shaderProgramWithoutFog;
        } else {
            shader = shaderProgramWithFog;
        }

        // Blue noise texture.
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE2);
        myGame.assets.blueNoise.bind(2);
        shader.bind();
        shader.setUniformi("u_blue_dither", 2);
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

        float size = 0.04f;
        // A screen whose lower axis density is 264 ppi gets u_big 0.02 and u_small 0.01; at 300
        // ppi or more they stay 0.04 and 0.02.
        if (Math.min(Gdx.graphics.getPpiX(), Gdx.graphics.getPpiY()) < 300) {
            // Smaller line size on lower-density screens
            size = 0.02f;
        }

        shader.setUniformf("u_big", size);
        shader.setUniformf("u_small", size / 2f);

        shader.setUniformf("u_top_color", myGame.colorTheme.BACKGROUND_TOP);
        shader.setUniformf("u_bottom_color", myGame.colorTheme.BACKGROUND_BOTTOM);

        // The frame buffer's size, not the screen's: a 1080x2340 back buffer gives 540x1170.
        shader.setUniformf("u_resolution", fboScreen.getWidth(), fboScreen.getHeight());
        shader.setUniformf("u_time", backgroundNoiseTime);

        // The frame buffer cannot be bound while the batch is drawing, so an open batch is ended
        // here and reopened afterwards, and the caller's shader is put back.
        ShaderProgram prevShader = batch.getShader();
        batch.setShader(shader);
        boolean isDrawing = batch.isDrawing();
        if (isDrawing) batch.end();
        batch.setColor(Color.WHITE);

        fboScreen.begin();
        // Cleared to transparent so nothing of the previous frame's gradient remains.
        ScreenUtils.clear(Color.CLEAR);
        batch.begin();

        // Background Rendering.
        bgSprite.draw(batch);

        batch.end();
        fboScreen.end();

        if (isDrawing) batch.begin();
        batch.setShader(prevShader);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        refreshColors();

        // Renders the gradient here unless prepareBackgroundFBO already ran this frame.
        if (!backgroundFboReady) {
            prepareBackgroundFBO(batch);
        }
        // setRegion resets the region to the whole texture unflipped, so flipping every frame does
        // not toggle back; the flip turns the frame buffer's bottom-up image the right way round.
        fboRegion.setRegion(fboScreen.getColorBufferTexture());
        fboRegion.flip(false, true);

        // The half-resolution FBO is stretched over the whole background
        batch.draw(fboRegion, 0, 0, getWidth(), getHeight());

        // Children draw over the gradient: the hexagon container first, then particles in the
        // order they were added. Clearing the flag afterwards makes the next frame render the
        // gradient again.
        super.draw(batch, parentAlpha);
        backgroundFboReady = false;
    }

    /**
     * Group is not Disposable, so the owner has to call this to release the two shader programs
     * and the frame buffer.
     */
    public void dispose() {
        shaderProgramWithFog.dispose();
        shaderProgramWithoutFog.dispose();
        fboScreen.dispose();
    }

}
