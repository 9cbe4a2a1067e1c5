/*
 * Draws a screen's main stage either directly or, while any window is open, through an animated
 * Gaussian blur, with the screen's pause stage drawn on top. During blurring the stage is rendered
 * at full back-buffer size into one framebuffer, scaled down into the first of two small ping-pong
 * framebuffers, blurred by alternating horizontal and vertical passes between them, and drawn back
 * scaled up to the viewport. A timer between zero and the blur duration, moved forward or backward
 * by a direction flag, drives the blur radius through easing curves. render must be called once
 * per frame, and dispose frees the shader and framebuffers.
 */
package com.miriro.orixo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.enums.PerformanceLevel;

/**
 * Used to handle custom rendering of a screen.
 */
public class ScreenRenderer {
    
    // Variables

    // Final

    private final float BLUR_RADIUS_MAX = 8.0f;
    private final float BLUR_RADIUS_MIN = 0.1f;
    private final float BLUR_DURATION = 0.5f;
    private final Interpolation BLUR_INTERPOLATION = Interpolation.pow3Out;
    private final Interpolation UNBLUR_INTERPOLATION = Interpolation.pow2In;
    /**
     * Width of the ping-pong framebuffers; the height is derived from it in the constructor to
     * keep the back buffer's aspect ratio.
     */
    private final int FBO_WIDTH;
    private final int FBO_HEIGHT;
    private final int KERNEL_SIZE = 10;
    /**
     * Each pass is one horizontal plus one vertical blur, so the loop in render runs twice this
     * many times.
     */
    private final int NUMBER_OF_PASSES;
    /**
     * Normalized one-sided Gaussian weights sent to the shader; index 0 is the centre tap and is
     * counted once, every other tap twice.
     */
    private final float[] blurWeights = new float[KERNEL_SIZE];

    // Others

    private FrameBuffer[] pingPongFBO =  new FrameBuffer[2];
    private FrameBuffer fboScreen;
    private Orixo myGame;
    private TextureRegion fboRegion;  
    private ShaderProgram blurShader;
    private BaseScreen screen;

    // Primitives

    private float blurElapsedTime = 0;
    private boolean isBlurring = false;
    private int blurDirection = 1;

    // Methods

    public ScreenRenderer(Orixo myGame) {        
        this.myGame = myGame;

        // Weak devices get smaller buffers and a single pass; average and stronger devices use the
        // same 512-wide buffers with two passes.
        if (myGame.applicationServices.getDevicePerformanceLevel().equals(PerformanceLevel.WEAK)) {
            FBO_WIDTH = 320;
            NUMBER_OF_PASSES= 1;
        } else if (myGame.applicationServices.getDevicePerformanceLevel().equals(PerformanceLevel.AVERAGE)) {
            FBO_WIDTH = 512;
            NUMBER_OF_PASSES = 2;
        } else {
            FBO_WIDTH = 512;
            NUMBER_OF_PASSES = 2;
        }
        
        // For example, a width of 320 with a 1080x1920 back buffer gives 320 * 1920 / 1080 =
        // 568.9, truncated to 568.
        FBO_HEIGHT = (int) ((float) FBO_WIDTH * Gdx.graphics.getBackBufferHeight() / 
            Gdx.graphics.getBackBufferWidth());
        initializeBlurShader();
    }

    private void initializeBlurShader() {
        try {
            fboScreen = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getBackBufferWidth(), 
                Gdx.graphics.getBackBufferHeight(), false);
            pingPongFBO[0] = new FrameBuffer(Pixmap.Format.RGBA8888, FBO_WIDTH, FBO_HEIGHT, false);
            pingPongFBO[1] = new FrameBuffer(Pixmap.Format.RGBA8888, FBO_WIDTH, FBO_HEIGHT, false);
        } catch (IllegalStateException e) {
            fboScreen = new FrameBuffer(Pixmap.Format.RGB565, Gdx.graphics.getBackBufferWidth(), 
                Gdx.graphics.getBackBufferHeight(), false);
            pingPongFBO[0] = new FrameBuffer(Pixmap.Format.RGB565, FBO_WIDTH, FBO_HEIGHT, false);
            pingPongFBO[1] = new FrameBuffer(Pixmap.Format.RGB565, FBO_WIDTH, FBO_HEIGHT, false);
        }

        fboRegion = new TextureRegion();
        String sVertTex = Gdx.files.internal("shaders/blur.vert").readString();
        String sFragTex = Gdx.files.internal("shaders/blurEfficient.frag").readString();
        blurShader = new ShaderProgram(sVertTex, sFragTex);
        if (blurShader.getLog().length() != 0) {
            System.out.println(blurShader.getLog());
        }
        // Setting pedantic to false keeps libGDX from throwing when a uniform name is not found in
        // a shader.
        ShaderProgram.pedantic = false;
    }

    private void updateBlurWeights(float radius) {
        // Gaussian weights of one side of the kernel, radius used as sigma
        float s = radius * radius;
        for (int i = 0; i < KERNEL_SIZE; i++) {
            blurWeights[i] = (float) ((1 / Math.sqrt(2 * Math.PI * s)) * 
                Math.exp(-1 * Math.pow(i, 2) / (2 * s)));
        }

        // Normalize weights to 1.00
        float sum = 0;
        for (int i = 0; i < KERNEL_SIZE; i++) {
            // Side taps are doubled because the shader applies each weight on both sides of the
            // centre, so the full kernel sums to 1.
            sum += blurWeights[i] * (i == 0 ? 1 : 2);
        }
        for (int i = 0; i < KERNEL_SIZE; i++) {
            blurWeights[i] /= sum;
        }
    }

    // ---------- START OF PUBLIC METHODS SECTION ----------

    public void blur() {
        // Blurring starts only if the timer has not reached full blur; calling it repeatedly while
        // already blurring keeps the same state.
        if (blurElapsedTime < BLUR_DURATION) {
            blurDirection = 1;
            isBlurring = true;
        }
    }

    public void unblur() {
        // Unblurring starts only if some blur remains; at zero the renderer stays on the plain
        // path.
        if (blurElapsedTime > 0) {
            blurDirection = -1;
            isBlurring = true;
        }
    }

    public boolean isBlurred() {
        // Exact comparison works because the timer is clamped to exactly BLUR_DURATION.
        return (blurElapsedTime == BLUR_DURATION);
    }

    public boolean isUnblurred() {
        return (blurElapsedTime == 0);
    }

    public void render(BaseScreen screen, float DeltaT) {
        this.screen = screen;

        // Any open window turns the blur on; closing them all runs it back.
        if (myGame.windowsManager.getOpenWindows().size > 0) {
            blur();
        } else {
            unblur();
        }

        // If the screen is blurring right now, prepare a background fbo. 
        if (isBlurring || isBlurred()) {
            myGame.background.prepareBackgroundFBO(myGame.spriteBatchMainStage);
        }
        
        // The blur path runs during the animation and also while holding the full blur, so a
        // blurred frame is rebuilt every frame.
        if (isBlurring || isBlurred()) {
            // Render 1: Off-screen buffer
            fboScreen.begin();
            ScreenUtils.clear(Color.CLEAR);
            myGame.spriteBatchMainStage.setShader(screen.getDefaultShader());
            normalRendering(DeltaT, true);
            fboScreen.end();
            myGame.spriteBatchMainStage.setColor(Color.WHITE);

            // Render 2: Resize to smaller buffer
            pingPongFBO[0].begin();
            ScreenUtils.clear(Color.CLEAR);
            // Replacing the destination instead of alpha blending copies colour and alpha
            // unchanged; normal blending is restored after the final draw.
            myGame.spriteBatchMainStage.setBlendFunction(GL20.GL_ONE, GL20.GL_ZERO);
            // The batch stays begun through the blur passes and the final draw, ending only after
            // Render 4.
            myGame.spriteBatchMainStage.begin();
            fboRegion.setRegion(fboScreen.getColorBufferTexture());
            myGame.spriteBatchMainStage.draw(fboRegion, 0, 0, 
                myGame.viewport.getWorldWidth(), myGame.viewport.getWorldHeight());
            myGame.spriteBatchMainStage.flush();
            pingPongFBO[0].end();

            // Update blurring radius
            float radius = BLUR_RADIUS_MIN + ((blurDirection == 1 ? BLUR_INTERPOLATION : UNBLUR_INTERPOLATION).apply(
                blurElapsedTime / BLUR_DURATION) * (BLUR_RADIUS_MAX - BLUR_RADIUS_MIN));
            radius = MathUtils.clamp(radius, BLUR_RADIUS_MIN, BLUR_RADIUS_MAX);
            updateBlurWeights(radius);
            
            // Update elapsed time
            blurElapsedTime = MathUtils.clamp(blurElapsedTime + (blurDirection * DeltaT), 0, BLUR_DURATION);
            // Reaching either end stops the animation; isBlurred then keeps the blur path active
            // while the timer stays at the maximum.
            if (blurElapsedTime == BLUR_DURATION || blurElapsedTime == 0) {
                isBlurring = false;
            }

            // Render 3: Apply blur on buffers.
            myGame.spriteBatchMainStage.setShader(blurShader);
            blurShader.setUniformf("resolution", FBO_WIDTH, FBO_HEIGHT);
            blurShader.setUniformi("kernelSize", KERNEL_SIZE);
                
            // Odd i blurs horizontally from buffer 0 into buffer 1, even i vertically from buffer
            // 1 back into 0; with 2 passes i runs 1 to 4 and the last pass writes buffer 0.
            for (int i = 1; i <= NUMBER_OF_PASSES * 2; i++) {
                blurShader.setUniformf("dir", i % 2, (i + 1) % 2);
                blurShader.setUniform1fv("weight", blurWeights, 0, blurWeights.length);

                pingPongFBO[i % 2].begin();    
                Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                fboRegion.setTexture(pingPongFBO[(i + 1) % 2].getColorBufferTexture());
                fboRegion.setRegion(fboRegion.getTexture());
                myGame.spriteBatchMainStage.draw(fboRegion, 0, 0, 
                    myGame.viewport.getWorldWidth(), myGame.viewport.getWorldHeight());
                myGame.spriteBatchMainStage.flush();
                pingPongFBO[i % 2].end();
            }
            
            // Render 4: Resize to screen buffer and render output to screen.
            fboRegion.setTexture(pingPongFBO[0].getColorBufferTexture()); 
            myGame.spriteBatchMainStage.setShader(screen.getDefaultShader());
            myGame.spriteBatchMainStage.draw(fboRegion, 0, 0, 
                myGame.viewport.getWorldWidth(), myGame.viewport.getWorldHeight());
                myGame.spriteBatchMainStage.end();
            myGame.spriteBatchMainStage.setBlendFunction(GL20.GL_SRC_ALPHA, 
                GL20.GL_ONE_MINUS_SRC_ALPHA);
        } else {    
            normalRendering(DeltaT, false);
        }

        if (isBlurring || isBlurred()) {
            // The pause stage is drawn after the blurred image so it stays sharp on top.
            screen.pauseStage.getViewport().apply();
            screen.pauseStage.act(DeltaT);
            screen.pauseStage.draw();
        }
    }

    private void normalRendering(float deltaT, boolean blurRendering) {
        ScreenUtils.clear(Color.CLEAR);  
        myGame.spriteBatchMainStage.setColor(Color.WHITE); 
        
        // Dithering is skipped for off-screen blur rendering, since the image is blurred
        // afterwards anyway.
        if (myGame.ditheringEnabled && !blurRendering) {
            // The blue noise texture goes to unit 2 and unit 0 is made active again so the batch's
            // own textures still bind to unit 0.
            Gdx.gl.glActiveTexture(GL20.GL_TEXTURE2);
            myGame.assets.blueNoise.bind(2);

            myGame.ditherShader.bind();
            myGame.ditherShader.setUniformi("u_blue_dither", 2);
            Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

            float pixelDensity = Math.min(Gdx.graphics.getPpiX(), Gdx.graphics.getPpiY());
            // Screens under 300 ppi on the smaller axis get 0.03, denser ones 0.06; u_small is
            // half of that.
            float ditherIntensity = (pixelDensity < 300) ? 0.03f : 0.06f;
            myGame.ditherShader.setUniformf("u_big", ditherIntensity);
            myGame.ditherShader.setUniformf("u_small", ditherIntensity/2);

            // Apply the shader to the SpriteBatch if it's not already applied
            if (myGame.spriteBatchMainStage.getShader() != myGame.ditherShader) {
                myGame.spriteBatchMainStage.setShader(myGame.ditherShader);
            }
        } else {
            myGame.spriteBatchMainStage.setShader(null);
        }

        screen.mainStage.act(deltaT);
        screen.mainStage.draw();
        
        // Input is checked after the stage has acted and drawn, on both the blurred and the plain
        // path.
        screen.checkInputs();   
    }

    public void dispose() {
        blurShader.dispose();
        for (int i = 0; i < pingPongFBO.length; i++) {
            pingPongFBO[i].dispose();
        }
        fboScreen.dispose();
    }
}
