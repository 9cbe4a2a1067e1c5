/*
 * Models a wormhole square, one of a pair linked by a partner reference and sharing a channel id.
 * The channel id picks an entry in colorSchemes, whose idle color tints the cell, the interior and
 * the glow on every draw. Three images are layered over the inherited shadow and glow, and the
 * inherited filled and empty images are removed from the group, so they never draw.
 * wormholeEntryAction and wormholeExitAction each run a 0.6-second flash of the interior and the
 * specially blended glow after a delay; only entry plays a sound.
 */
package com.miriro.orixo.models.cells;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.components.WormholeColorScheme;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.utils.ColorUtils;

public class WormholeCell extends AbstractCell {
    /**
     * Index into colorSchemes. refreshColor reads it on every draw, so it must be between 0 and
     * colorSchemes.length - 1 (0 to 5) before the cell is drawn; it starts at 0.
     */
    private int channelId;
    /**
     * The other cell of the pair; setting it here does not set the reverse link, so each side
     * needs its own call.
     */
    private WormholeCell wormholeCellPartner;

    /**
     * One scheme per channel, indexed by channelId; this class reads only each scheme's idle
     * color.
     */
    public WormholeColorScheme[] colorSchemes = {
        new WormholeColorScheme(
            new Color(0x30c7ffff),
            new Color(0x1f7c9fff),
            new Color(0x9be4ffff)
        ),
        new WormholeColorScheme(
            new Color(0xffa335ff),
            new Color(0x935d1dff),
            new Color(0xffd8a9ff)
        ),
        new WormholeColorScheme(
            new Color(0x4aff37ff),
            new Color(0x26841cff),
            new Color(0xb2ffaaff)
        ),
        new WormholeColorScheme(
            new Color(0xff3774ff),
            new Color(0x7e1b39ff),
            new Color(0xff9bbaff)
        ),
        new WormholeColorScheme(
            new Color(0xa569ffff),
            new Color(0xc59fffff),
            new Color(0xab73ffff)
        ),
        new WormholeColorScheme(
            new Color(0xf2ff66ff)
        )
    };
    private Image wormholeCellImage;
    private Image wormholeInteriorImage;
    private Image wormholeGlow;

    public WormholeCell(Orixo gameInstance) {
        super(gameInstance);

        this.wormholeCellImage = new Image(new TextureRegionDrawable(gameInstance.assets.getRegion(Assets.RegionName.WORMHOLE_CELL_V2)), Scaling.fit);
        this.wormholeCellImage.setSize(this.getWidth(), this.getHeight());
        this.wormholeCellImage.setOrigin(Align.center);

        this.wormholeInteriorImage = new Image(new TextureRegionDrawable(gameInstance.assets.getRegion(Assets.RegionName.WORMHOLE_CELL_INTERIOR)), Scaling.fit);
        this.wormholeInteriorImage.setSize(this.getWidth(), this.getHeight());
        this.wormholeInteriorImage.setOrigin(Align.center);

        this.wormholeGlow = new Image(new TextureRegionDrawable(gameInstance.assets.getRegion(Assets.RegionName.WORMHOLE_CELL_GLOW)), Scaling.fit) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Multiplicative blending for the glow, then back to the default blending
                batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);
                super.draw(batch, parentAlpha);
                // Standard alpha blending is restored so actors drawn afterwards blend normally.
                // With the glow's blend the result is source × destination + destination, so a
                // black glow leaves the pixels unchanged.
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }
        };
        this.wormholeGlow.setSize(this.getWidth(), this.getHeight());
        this.wormholeGlow.setOrigin(Align.center);

        this.wormholeCellImage.setPosition((this.getWidth() - this.wormholeCellImage.getWidth()) / 2, (this.getHeight() - this.wormholeCellImage.getHeight()) / 2);
        this.wormholeInteriorImage.setPosition((this.getWidth() - this.wormholeInteriorImage.getWidth()) / 2, (this.getHeight() - this.wormholeInteriorImage.getHeight()) / 2);
        this.wormholeGlow.setPosition((this.getWidth() - this.wormholeGlow.getWidth()) / 2, (this.getHeight() - this.wormholeGlow.getHeight()) / 2);

        // Added after the inherited images, so they draw above the shadow and glow in this order.
        this.addActor(this.wormholeCellImage);
        this.addActor(this.wormholeInteriorImage);
        this.addActor(this.wormholeGlow);

        // After removal the base class still sets the visibility, highlight drawables and colors
        // of these two images, but they are not drawn.
        this.removeActor(this.filledImage);
        this.removeActor(this.emptyImage);

        this.reset();
    }

    public void setWormholeCellPartner(WormholeCell wormholeCellPartner) {
        this.wormholeCellPartner = wormholeCellPartner;
    }

    public WormholeCell getWormholeCellPartner() {
        return this.wormholeCellPartner;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    /**
     * Actions are added without clearing, so a flash started while another is running plays
     * alongside it. The interior fades in and out over 0.3 s each, while the glow brightens to
     * DARKEN_30 and returns to black over the same 0.6 s.
     */
    public void wormholeEntryAction(float delay) {
        this.wormholeInteriorImage.addAction(
            Actions.sequence(
                Actions.delay(delay),
                Actions.run(() -> {
                    // The sound fires when the delay ends, together with the start of the flash.
                    this.myGame.assets.playSound(Assets.wormholePortal);
                }),
                Actions.sequence(
                    Actions.visible(true),
                    Actions.fadeIn(0.3f, Interpolation.fade),
                    Actions.fadeOut(0.3f, Interpolation.fade),
                    Actions.visible(false)
                )
            )
        );

        this.wormholeGlow.addAction(
            Actions.sequence(
                Actions.delay(delay),
                Actions.sequence(
                    Actions.visible(true),
                    Actions.color(ColorUtils.DARKEN_30, 0.3f, Interpolation.fade),
                    Actions.color(Color.BLACK, 0.3f, Interpolation.fade),
                    Actions.visible(false)
                )
            )
        );
    }

    /**
     * The same 0.6 s flash as entry, but without the sound.
     */
    public void wormholeExitAction(float delay) {
        this.wormholeInteriorImage.addAction(
            Actions.sequence(
                Actions.delay(delay),
                Actions.sequence(
                    Actions.visible(true),
                    Actions.fadeIn(0.3f, Interpolation.fade),
                    Actions.fadeOut(0.3f, Interpolation.fade),
                    Actions.visible(false)
                )
            )
        );

        this.wormholeGlow.addAction(
            Actions.sequence(
                Actions.delay(delay),
                Actions.sequence(
                    Actions.visible(true),
                    Actions.color(ColorUtils.DARKEN_30, 0.3f, Interpolation.fade),
                    Actions.color(Color.BLACK, 0.3f, Interpolation.fade),
                    Actions.visible(false)
                )
            )
        );
    }

    /**
     * The base class sets the glow from the theme, and this replaces it with the channel's idle
     * color, brightened and saturated by 1.3 and at alpha 0.7. setColor copies into the glow's own
     * Color, so the scaling changes that copy and not the shared scheme. Because it starts again
     * from the idle color each frame, the scaling does not build up.
     */
    @Override
    public void refreshColor() {
        super.refreshColor();
        this.wormholeCellImage.setColor(this.colorSchemes[this.channelId].getIdle());
        // The interior keeps its own alpha so the flash fades are not overwritten by the refresh
        // on each draw.
        this.wormholeInteriorImage.setColor(this.colorSchemes[this.channelId].getIdle().r, this.colorSchemes[this.channelId].getIdle().g, this.colorSchemes[this.channelId].getIdle().b, this.wormholeInteriorImage.getColor().a);
        this.glowImage.setColor(this.colorSchemes[this.channelId].getIdle());
        ColorUtils.scaleLightness(this.glowImage.getColor(), 1.3f);
        ColorUtils.scaleSaturation(this.glowImage.getColor(), 1.3f);
        this.glowImage.getColor().a = 0.7f;
    }

    @Override
    public void reset() {
        super.reset();
        // Replaces the base reset's false, because wormholes count as filled.
        this.isMathematicallyFilled = true;

        this.filledImage.setVisible(false);
        this.glowImage.setVisible(true);
        this.emptyImage.setVisible(false);
        this.shadowImage.setVisible(true);
        this.wormholeCellImage.setVisible(true);
        this.wormholeInteriorImage.setVisible(false);
        this.wormholeGlow.setVisible(false);

        this.filledImage.setScale(1f);
        this.glowImage.setScale(1f);
        this.emptyImage.setScale(1f);
        this.shadowImage.setScale(1f);
        this.wormholeCellImage.setScale(1f);
        this.wormholeInteriorImage.setScale(1f);
        this.wormholeGlow.setScale(1f);

        // The interior starts transparent so fadeIn animates up from 0; the glow starts black,
        // which its blend draws as no change.
        this.wormholeInteriorImage.getColor().a = 0f;
        this.wormholeGlow.setColor(Color.BLACK);
    }
}
