/*
 * Builds a store entry widget: a button whose left side is a column of "+ "-prefixed, wrapping
 * text lines and whose right side is either a text button or an image button, chosen by
 * setModeDoubleLabel or setModeLabelImage. The inner widgets ignore touch, and their overridden
 * drawable and font-color lookups read the outer button's disabled, pressed, over, checked and
 * focus state, so the whole row reacts as one control. Every part draws from the single
 * StoreButtonStyle held in the style field, which setStyle swaps for all children. On each size
 * change, refreshLayout gives the left column whatever width the right cell and paddings leave,
 * and draw copies the right label's font color onto the left labels before drawing.
 */
package com.miriro.orixo.customButtons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.miriro.orixo.utils.utils.ColorUtils;

public class StoreButton extends Button {
    /**
     * Pooled bullet labels, index-aligned with listItemsLabels; setLeftLabelStrings grows both
     * together and never removes entries.
     */
    private Array<Label> listDotLabels = new Array<>();
    private Array<Label> listItemsLabels = new Array<>();
    /**
     * Holds the bullet and item rows; it is the first cell in both layout modes.
     */
    private Table leftLabelTable;
    /**
     * Right-hand part in double-label mode; draw copies its label's font color to the left-side
     * labels.
     */
    private TextButton rightLabel;
    /**
     * Right-hand part in label-image mode; the mode methods clear the children, so only one of
     * image and rightLabel is in the table at a time.
     */
    private ImageButton image;
    /**
     * The anonymous subclasses below have no access to their own private style fields, so their
     * lookups read this field, and setStyle changes what they draw.
     */
    private StoreButtonStyle style;

    /**
     * Holds a copy of the last color given to setButtonColorTheme; set() copies the components, so
     * later changes to the caller's Color object do not reach it.
     */
    private Color primaryColor = new Color();

    public StoreButton(String leftString, String rightString, StoreButtonStyle buttonStyle) {
        super(buttonStyle.backgroundStyle);

        style = buttonStyle;

        // The inner image and label are not touchable, so they take their visual state from this button.
        image = new ImageButton(buttonStyle.imageButtonStyle) {
            // Priority is disabled, then pressed (imageCheckedDown if checked, else imageDown),
            // then over, then checked, then imageUp; a missing drawable falls through to the next
            // rule. Example: pressed and checked with no imageCheckedDown but an imageDown returns
            // imageDown. Unlike the background lookup, keyboard focus is never consulted.
            @Override
            protected Drawable getImageDrawable() {
                if(StoreButton.this.isDisabled() && style.imageButtonStyle.imageDisabled != null) return style.imageButtonStyle.imageDisabled;
                if(StoreButton.this.isPressed()) {
                    if(StoreButton.this.isChecked() && style.imageButtonStyle.imageCheckedDown != null) return style.imageButtonStyle.imageCheckedDown;
                    if(style.imageButtonStyle.imageDown != null) return style.imageButtonStyle.imageDown;
                }
                if(StoreButton.this.isOver()) {
                    if(StoreButton.this.isChecked() && style.imageButtonStyle.imageCheckedOver != null) return style.imageButtonStyle.imageCheckedOver;
                    if(!StoreButton.this.isChecked() && style.imageButtonStyle.imageOver != null) return style.imageButtonStyle.imageOver;
                }
                if(StoreButton.this.isChecked()) {
                    if(style.imageButtonStyle.imageChecked != null) return style.imageButtonStyle.imageChecked;
                    if(StoreButton.this.isOver() && style.imageButtonStyle.imageOver != null) return style.imageButtonStyle.imageOver;
                }
                return style.imageButtonStyle.imageUp;
            }
            // Mirrors the Button background rules using the outer button's state; a null drawable
            // in any branch falls through, and up is the last resort.
            protected Drawable getBackgroundDrawable() {
                if (StoreButton.this.isDisabled() && style.imageButtonStyle.disabled != null) {
                    return style.imageButtonStyle.disabled;
                } else if (StoreButton.this.isPressed()) {
                    if (StoreButton.this.isChecked() && style.imageButtonStyle.checkedDown != null) {
                        return style.imageButtonStyle.checkedDown;
                    } else if (style.imageButtonStyle.down != null) {
                        return style.imageButtonStyle.down;
                    }
                }

                if (StoreButton.this.isOver()) {
                    if (StoreButton.this.isChecked() && style.imageButtonStyle.checkedOver != null) {
                        return style.imageButtonStyle.checkedOver;
                    } else if (!StoreButton.this.isChecked() && style.imageButtonStyle.over != null) {
                        return style.imageButtonStyle.over;
                    }
                }

                // Focus is consulted only after the pressed and over branches return nothing, so a
                // focused button under the pointer shows over rather than focused.
                boolean hasKeyboardFocus = StoreButton.this.hasKeyboardFocus();
                if (StoreButton.this.isChecked()) {
                    if (hasKeyboardFocus && style.imageButtonStyle.checkedFocused != null) {
                        return style.imageButtonStyle.checkedFocused;
                    }

                    if (style.imageButtonStyle.checked != null) {
                        return style.imageButtonStyle.checked;
                    } else if (StoreButton.this.isOver() && style.imageButtonStyle.over != null) {
                        return style.imageButtonStyle.over;
                    }
                }

                if (hasKeyboardFocus && style.imageButtonStyle.focused != null) {
                    return style.imageButtonStyle.focused;
                } else {
                    return style.imageButtonStyle.up;
                }
            }
        };

        // Starts with empty text; callers set the text through getRightLabel().
        rightLabel = new TextButton("", buttonStyle.textButtonStyle) {
            // Same precedence as the background lookup, applied to font colors. Example: a
            // checked, focused, unpressed button not under the pointer returns
            // checkedFocusedFontColor if set, else checkedFontColor, else focusedFontColor, else
            // fontColor.
            protected Color getFontColor() {

                if (StoreButton.this.isDisabled() && style.textButtonStyle.disabledFontColor != null) {
                    return style.textButtonStyle.disabledFontColor;
                } else if (StoreButton.this.isPressed()) {
                    if (StoreButton.this.isChecked() && style.textButtonStyle.checkedDownFontColor != null) {
                        return style.textButtonStyle.checkedDownFontColor;
                    } else if (style.textButtonStyle.downFontColor != null) {
                        return style.textButtonStyle.downFontColor;
                    }
                }

                if (StoreButton.this.isOver()) {
                    if (StoreButton.this.isChecked() && style.textButtonStyle.checkedOverFontColor != null) {
                        return style.textButtonStyle.checkedOverFontColor;
                    } else if (!StoreButton.this.isChecked() && style.textButtonStyle.overFontColor != null) {
                        return style.textButtonStyle.overFontColor;
                    }
                }

                boolean hasKeyboardFocus = StoreButton.this.hasKeyboardFocus();
                if (StoreButton.this.isChecked()) {
                    if (hasKeyboardFocus && style.textButtonStyle.checkedFocusedFontColor != null) {
                        return style.textButtonStyle.checkedFocusedFontColor;
                    }

                    if (style.textButtonStyle.checkedFontColor != null) {
                        return style.textButtonStyle.checkedFontColor;
                    } else if (StoreButton.this.isOver() && style.textButtonStyle.overFontColor != null) {
                        return style.textButtonStyle.overFontColor;
                    }
                }

                if (hasKeyboardFocus && style.textButtonStyle.focusedFontColor != null) {
                    return style.textButtonStyle.focusedFontColor;
                } else {
                    return style.textButtonStyle.fontColor;
                }
            }

            // Same state precedence as the image button's background, reading the text button
            // drawables instead.
            protected Drawable getBackgroundDrawable() {

                if (StoreButton.this.isDisabled() && style.textButtonStyle.disabled != null) {
                    return style.textButtonStyle.disabled;
                } else if (StoreButton.this.isPressed()) {
                    if (StoreButton.this.isChecked() && style.textButtonStyle.checkedDown != null) {
                        return style.textButtonStyle.checkedDown;
                    } else if (style.textButtonStyle.down != null) {
                        return style.textButtonStyle.down;
                    }
                }

                if (StoreButton.this.isOver()) {
                    if (StoreButton.this.isChecked() && style.textButtonStyle.checkedOver != null) {
                        return style.textButtonStyle.checkedOver;
                    } else if (!StoreButton.this.isChecked() && style.textButtonStyle.over != null) {
                        return style.textButtonStyle.over;
                    }
                }

                boolean hasKeyboardFocus = StoreButton.this.hasKeyboardFocus();
                if (StoreButton.this.isChecked()) {
                    if (hasKeyboardFocus && style.textButtonStyle.checkedFocused != null) {
                        return style.textButtonStyle.checkedFocused;
                    }

                    if (style.textButtonStyle.checked != null) {
                        return style.textButtonStyle.checked;
                    } else if (StoreButton.this.isOver() && style.textButtonStyle.over != null) {
                        return style.textButtonStyle.over;
                    }
                }

                if (hasKeyboardFocus && style.textButtonStyle.focused != null) {
                    return style.textButtonStyle.focused;
                } else {
                    return style.textButtonStyle.up;
                }
            }
        };

        // Disabling touch on the children lets input reach this button, which owns the pressed,
        // over and checked state the children mirror.
        image.setTouchable(Touchable.disabled);
        image.pad(15, 43f, 15, 43f);
        rightLabel.setTouchable(Touchable.disabled);
        rightLabel.getLabel().setAlignment(Align.right);
        rightLabel.pad(15, 0, 15, 0);
        rightLabel.getLabel().setAlignment(Align.center);
        // Fixes the label cell at 250 wide; pack() then updates the preferred width that
        // setModeDoubleLabel reads for the right cell.
        rightLabel.getLabelCell().width(250);
        rightLabel.pack();

        leftLabelTable = new Table();
        leftLabelTable.align(Align.left);

        // Resolves to the inherited Button.setStyle(ButtonStyle) overload, not the
        // StoreButtonStyle one declared below.
        setStyle(buttonStyle.backgroundStyle);
        // Double-label is the default layout; call setModeLabelImage afterwards to show the image
        // instead.
        setModeDoubleLabel();

    }

    /**
     * Shows one row per string and creates only as many new label pairs as the pool lacks.
     * Example: with 2 pooled pairs, 3 strings add one pair; with 1 string, the two pooled pairs
     * stay in the arrays but only the first is put in the table. An empty call leaves the column
     * empty.
     */
    public void setLeftLabelStrings(String... leftString) {
        for (int i = leftString.length - listDotLabels.size; i > 0; i--) {
            Label dotLabel = new Label("+ ", style.labelStyle);
            dotLabel.setAlignment(Align.topLeft);
            // New labels copy the right label's current X scale, so they match what setFontScale
            // last applied to the existing labels.
            dotLabel.setFontScale(rightLabel.getLabel().getFontScaleX());
            listDotLabels.add(dotLabel);
            Label label = new Label("", style.labelStyle);
            label.setAlignment(Align.topLeft);
            // Wrapping works because refreshLayout gives the item column a bounded preferred
            // width.
            label.setWrap(true);
            label.setFontScale(rightLabel.getLabel().getFontScaleX());
            listItemsLabels.add(label);
        }

        // The table is rebuilt from scratch on every call, so rows never pile up across calls.
        leftLabelTable.clear();
        for (int i = 0; i < leftString.length; i++) {
            listItemsLabels.get(i).setText(leftString[i]);
            leftLabelTable.add(listDotLabels.get(i)).align(Align.topLeft);
            // grow() lets the item label take the remaining row width while the bullet keeps its
            // natural width and stays top-aligned with the first wrapped line.
            leftLabelTable.add(listItemsLabels.get(i)).align(Align.topLeft).grow();
            leftLabelTable.row();
        }

    }

    /**
     * Sets the style for this button.
     */
    public void setStyle(StoreButton.StoreButtonStyle style) {
        // Null is rejected here, before any child is touched, so the widget never holds a partly
        // applied style.
        if (style == null) throw new IllegalArgumentException("style must be a StoreButtonStyle.");

        this.style = style;
        super.setStyle(style.backgroundStyle);

        // image and rightLabel are null until the constructor assigns them, so these guards keep
        // this method usable before then.
        if (image != null) image.setStyle(style.imageButtonStyle);
        for (int i = 0; i < listDotLabels.size; i++) {
            listDotLabels.get(i).setStyle(style.labelStyle);
        }
        for (int i = 0; i < listItemsLabels.size; i++) {
            listItemsLabels.get(i).setStyle(style.labelStyle);
        }

        if (rightLabel != null) rightLabel.setStyle(style.textButtonStyle);
    }

    @Override
    public void sizeChanged() {
        super.sizeChanged();
        refreshLayout();
    }

    private void refreshLayout() {
        // The guards cover calls made before the fields and cells exist. Example: width 800, left
        // padding 8 + 27 = 35, right cell preferred width 250 and right padding 27 + 8 = 35 give
        // the left column 800 - 35 - 250 - 35 = 480.
        if (leftLabelTable != null && rightLabel != null && this.getLeftCell() != null && this.getRightCell() != null) {
            this.getLeftLabelCell().prefWidth(this.getWidth() - this.getLeftCell().getPadX() - this.getRightCell().getPrefWidth() - this.getRightCell().getPadX());
        }
    }

    public StoreButtonStyle getStoreButtonStyle() {
        return style;
    }

    public void draw(Batch batch, float parentAlpha) {
        // Read before super.draw, so this is whatever color the right label's style holds at that
        // moment, and the left labels follow it.
        Color fontColor = rightLabel.getLabel().getStyle().fontColor;

        for (Label label : listDotLabels) {
            // Each left label was given style.labelStyle, so this assignment writes into that one
            // shared LabelStyle, which any other widget using it also sees.
            label.getStyle().fontColor = fontColor;
        }
        for (Label listItemsLabel : listItemsLabels) {
            listItemsLabel.getStyle().fontColor = fontColor;
        }
        super.draw(batch, parentAlpha);
    }

    /**
     * Scales only existing labels; rows created later copy the right label's scale in
     * setLeftLabelStrings.
     */
    public void setFontScale(float scale) {
        rightLabel.getLabel().setFontScale(scale);
        for (Label label : listDotLabels) {
            label.setFontScale(scale);
        }
        for (Label listItemsLabel : listItemsLabels) {
            listItemsLabel.setFontScale(scale);
        }
    }

    /**
     * Returns the text button shown on the right side.
     */
    public TextButton getRightLabel() {
        return rightLabel;
    }

    /**
     * Table.getCell returns null when the actor is not a child, which is how the mode methods tell
     * which layout is active.
     */
    public Cell getImageCell() {
        return getCell(image);
    }

    public Cell getLeftLabelCell() {
        return getCell(leftLabelTable);
    }

    public Cell getRightLabelCell() {
        return getCell(rightLabel);
    }

    public Cell getLeftCell() {
        return getLeftLabelCell();
    }

    /**
     * Falls back to the image cell in label-image mode, so refreshLayout always measures whichever
     * right-hand widget is shown.
     */
    public Cell getRightCell() {
        if (getRightLabelCell() == null) return getImageCell();
        else return getRightLabelCell();
    }

    /**
     * Rebuilds only when the text button is not already a child, so repeated calls keep the
     * existing cells and their settings.
     */
    public void setModeDoubleLabel() {
        if (getRightLabelCell() == null) {
            clearChildren();
            add(leftLabelTable).pad(0, 8, 0, 27).prefWidth(leftLabelTable.getPrefWidth());
            // width() pins min, preferred and max width, so the text button keeps its packed width
            // while the left column absorbs resizing.
            add(rightLabel).pad(4, 27, 4, 8).width(rightLabel.getPrefWidth());
            refreshLayout();
        }
    }

    /**
     * Same rebuild as double-label mode with the image in place of the text button; the image cell
     * sets only a preferred width.
     */
    public void setModeLabelImage() {
        if (getImageCell() == null) {
            clearChildren();
            add(leftLabelTable).pad(0, 8, 0, 27).prefWidth(leftLabelTable.getPrefWidth());
            add(image).pad(4, 27, 4, 8).prefWidth(image.getPrefWidth());
            refreshLayout();
        }
    }

    /**
     * Recolors the up, down, over and disabled drawables of both inner styles by mixing each
     * patch's current color with the new color, with separate opacity constants for down, over and
     * disabled. The change is made on the NinePatch objects themselves, so any widget drawing the
     * same drawables picks it up.
     */
    public void setButtonColorTheme(Color newPrimaryColor) {
        primaryColor.set(newPrimaryColor);


        StoreButtonStyle styles = getStoreButtonStyle();
        // Only up is null-checked: when it is set, down, over and disabled must also be non-null
        // NinePatchDrawables, or the casts and getPatch calls throw.
        if (styles.imageButtonStyle.up != null) {
            ((NinePatchDrawable) styles.imageButtonStyle.up)
                    .getPatch().setColor(ColorUtils.combineEffects(((NinePatchDrawable) styles.imageButtonStyle.up)
                            .getPatch().getColor(), newPrimaryColor));
            ((NinePatchDrawable) styles.imageButtonStyle.down)
                    .getPatch().setColor(ColorUtils.combineEffects(((NinePatchDrawable) styles.imageButtonStyle.down)
                            .getPatch().getColor(), newPrimaryColor, ColorUtils.OPACITY_DOWN));
            ((NinePatchDrawable) styles.imageButtonStyle.over)
                    .getPatch().setColor(ColorUtils.combineEffects(((NinePatchDrawable) styles.imageButtonStyle.over)
                            .getPatch().getColor(), newPrimaryColor, ColorUtils.OPACITY_HOVER));
            ((NinePatchDrawable) styles.imageButtonStyle.disabled)
                    .getPatch().setColor(ColorUtils.combineEffects(((NinePatchDrawable) styles.imageButtonStyle.disabled)
                            .getPatch().getColor(), newPrimaryColor, ColorUtils.OPACITY_DISABLE));
        }



        // Same tinting for the text button drawables, under the same precondition on down, over
        // and disabled.
        if (styles.textButtonStyle.up != null) {
            ((NinePatchDrawable) styles.textButtonStyle.up)
                    .getPatch().setColor(ColorUtils.combineEffects(((NinePatchDrawable) styles.textButtonStyle.up)
                            .getPatch().getColor(), newPrimaryColor));
            ((NinePatchDrawable) styles.textButtonStyle.down)
                    .getPatch().setColor(ColorUtils.combineEffects(((NinePatchDrawable) styles.textButtonStyle.down)
                            .getPatch().getColor(), newPrimaryColor, ColorUtils.OPACITY_DOWN));
            ((NinePatchDrawable) styles.textButtonStyle.over)
                    .getPatch().setColor(ColorUtils.combineEffects(((NinePatchDrawable) styles.textButtonStyle.over)
                            .getPatch().getColor(), newPrimaryColor, ColorUtils.OPACITY_HOVER));
            ((NinePatchDrawable) styles.textButtonStyle.disabled)
                    .getPatch().setColor(ColorUtils.combineEffects(((NinePatchDrawable) styles.textButtonStyle.disabled)
                            .getPatch().getColor(), newPrimaryColor, ColorUtils.OPACITY_DISABLE));

        }
    }

    /**
     * Groups the four styles: backgroundStyle for the outer button, imageButtonStyle and
     * textButtonStyle for the two right-hand widgets, and labelStyle for every bullet and item
     * label on the left.
     */
    static public class StoreButtonStyle {
        public Label.LabelStyle labelStyle;
        public ImageButton.ImageButtonStyle imageButtonStyle;
        public TextButton.TextButtonStyle textButtonStyle;
        public Button.ButtonStyle backgroundStyle;
    }
}
