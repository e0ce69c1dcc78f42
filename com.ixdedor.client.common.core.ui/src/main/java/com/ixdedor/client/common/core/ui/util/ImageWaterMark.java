/*
 * Draws a text watermark on a new copy of an image and leaves the source untouched.
 * watermarkParams maps a position code to one of three private renderers: codes 1–9 place one
 * label at a 3×3 anchor, 10 tiles the text in rows and columns, and 11 tiles it on a rotated
 * canvas. Each renderer copies the source into an RGB image and sizes the font to 5% of the image
 * height. It draws a black shadow at opacity alpha − 0.06, shifted 3 pixels right and down, and
 * then the coloured text at opacity alpha. Unknown codes and any exception during drawing yield
 * null.
 */
package com.ixdedor.client.common.core.ui.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;

public abstract class ImageWaterMark {

	/**
	 * When this family is not installed, AWT substitutes a default font and the text measurements
	 * change with it.
	 */
	private static final String FONT_TEXT = "Monotype Corsiva";

	/**
	 * Equal to Font.BOLD.
	 */
	private static final int FONT_TYPE = 1;

	private static final Color TEXT_FOREGROUND_COLOR = Color.WHITE;
	private static final Color TEXT_BACKGROUND_COLOR = Color.BLACK;

	/**
	 * Opacity of the text; the shadow is drawn at 0.18 − 0.06 = 0.12.
	 */
	private static final float CONST_MULTIPLIER = 0.18f;

	/**
	 * The rotated renderer turns the canvas by 2π/angle radians, so 30 gives 12 degrees, not 30.
	 */
	private static final float TEXT_ANGLE = 30f;

	/**
	 * Every case passes the same colour and opacity; the code only selects the renderer and, for
	 * 1–9, the anchor. Any code outside 1–11 matches no case and returns null.
	 */
	public static BufferedImage watermarkParams(BufferedImage srcImage, String watermarkText, int watermarkPosition) {

		BufferedImage textWatermarkImage = null;

		switch (watermarkPosition) {
		case 1:
			// Top Left
			textWatermarkImage = textWaterMark(srcImage, watermarkText, TEXT_FOREGROUND_COLOR, CONST_MULTIPLIER, watermarkPosition);
			break;
		case 2:
			// Top Middle
			textWatermarkImage = textWaterMark(srcImage, watermarkText, TEXT_FOREGROUND_COLOR, CONST_MULTIPLIER, watermarkPosition);
			break;
		case 3:
			// Top Right
			textWatermarkImage = textWaterMark(srcImage, watermarkText, TEXT_FOREGROUND_COLOR, CONST_MULTIPLIER, watermarkPosition);
			break;
		case 4:
			// Middle Left
			textWatermarkImage = textWaterMark(srcImage, watermarkText, TEXT_FOREGROUND_COLOR, CONST_MULTIPLIER, watermarkPosition);
			break;
		case 5:
			// Middle Middle
			textWatermarkImage = textWaterMark(srcImage, watermarkText, TEXT_FOREGROUND_COLOR, CONST_MULTIPLIER, watermarkPosition);
			break;
		case 6:
			// Middle Right
			textWatermarkImage = textWaterMark(srcImage, watermarkText, TEXT_FOREGROUND_COLOR, CONST_MULTIPLIER, watermarkPosition);
			break;
		case 7:
			// Bottom Left
			textWatermarkImage = textWaterMark(srcImage, watermarkText, TEXT_FOREGROUND_COLOR, CONST_MULTIPLIER, watermarkPosition);
			break;
		case 8:
			// Bottom Middle
			textWatermarkImage = textWaterMark(srcImage, watermarkText, TEXT_FOREGROUND_COLOR, CONST_MULTIPLIER, watermarkPosition);
			break;
		case 9:
			// Bottom Right
			textWatermarkImage = textWaterMark(srcImage, watermarkText, TEXT_FOREGROUND_COLOR, CONST_MULTIPLIER, watermarkPosition);
			break;
		case 10:
			// Tile
			textWatermarkImage = textWaterMark(srcImage, watermarkText, TEXT_FOREGROUND_COLOR, CONST_MULTIPLIER);
			break;
		case 11:
			// Angle Text
			textWatermarkImage = textWaterMark(srcImage, watermarkText, TEXT_ANGLE, TEXT_FOREGROUND_COLOR, CONST_MULTIPLIER);
			break;
		}
		return textWatermarkImage;
	}

	private static BufferedImage textWaterMark(BufferedImage img, String text, Color color, float alpha, int watermarkPosition) {
		BufferedImage rImage = null;

		try {
			int imgWidth = img.getWidth(null);
			int imgHeight = img.getHeight(null);

			// Create new Image and give it a paint brush
			rImage = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rImage.createGraphics();
			g.drawImage(img, 0, 0, imgWidth, imgHeight, null);

			// Dynamically determine the watermark text offset
			float offsetX = (float) (imgWidth * 0.01);
			float offsetY = (float) (imgHeight * 0.05);

			// Set font, shadow color and transparency
			int fontSize = (int) (offsetY);
			Font font = new Font(FONT_TEXT, FONT_TYPE, fontSize);
			g.setFont(font);

			g.setColor(TEXT_BACKGROUND_COLOR);
			// Over the opaque copy, SRC_ATOP blends like normal painting at the given opacity.
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha - 0.06f));

			int mark_x = (int) (offsetX);
			int mark_y = (int) (offsetY);

			// Measure the text to position it
			FontRenderContext frc = g.getFontRenderContext();
			float textWidth = (float) font.getStringBounds(text, frc).getWidth();
			LineMetrics lm = font.getLineMetrics(text, frc);
			// Ascent plus descent serves as the line height for vertical placement.
			float textHeight = lm.getAscent() + lm.getDescent();

			float x;
			float y;
			float temp_x = 0;
			float temp_y = 0;

			// Position it based on the image
			switch (watermarkPosition) {
			case 1:
				// Top Left
				x = mark_x;
				y = textHeight + mark_y;
				temp_x = x;
				temp_y = y;
				x += 3;
				y += 3;
				break;
			case 2:
				// Top Middle
				x = (img.getWidth() - textWidth) / 2;
				y = textHeight + mark_y;
				temp_x = x;
				temp_y = y;
				x += 3;
				y += 3;
				break;
			case 3:
				// Top Right
				x = imgWidth - textWidth;
				y = textHeight + mark_y;
				temp_x = x;
				temp_y = y;
				x += 3;
				y += 3;
				break;
			case 4:
				// Middle Left
				x = mark_x;
				y = (img.getHeight() + textHeight) / 2 - lm.getDescent();
				temp_x = x;
				temp_y = y;
				x += 3;
				y += 3;
				break;
			case 5:
				// Middle Middle
				x = (img.getWidth() - textWidth) / 2;
				y = (img.getHeight() + textHeight) / 2 - lm.getDescent();
				temp_x = x;
				temp_y = y;
				x += 3;
				y += 3;
				break;
			case 6:
				// Middle Right
				x = imgWidth - textWidth;
				y = (img.getHeight() + textHeight) / 2 - lm.getDescent();
				temp_x = x;
				temp_y = y;
				x += 3;
				y += 3;
				break;
			case 7:
				// Bottom Left
				x = mark_x;
				y = imgHeight - textHeight - mark_y;
				temp_x = x;
				temp_y = y;
				x += 3;
				y += 3;
				break;
			case 8:
				// Bottom Middle
				x = (img.getWidth() - textWidth) / 2;
				y = imgHeight - textHeight - mark_y;
				temp_x = x;
				temp_y = y;
				x += 3;
				y += 3;
				break;
			case 9:
				// Bottom Right
				x = imgWidth - textWidth;
				y = imgHeight - textHeight - mark_y;
				temp_x = x;
				temp_y = y;
				x += 3;
				y += 3;
				break;
			default:

				// Returns null before anything is drawn.
				return null;
			}

			// Draw the shadow
			g.drawString(text, x, y);

			// Draw the text on top in the correct color
			g.setColor(color);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha));
			g.drawString(text, temp_x, temp_y);
			g.dispose();

		} catch (Exception e) {
			e.printStackTrace();
			rImage = null;
		}
		return rImage;
	}

	private static BufferedImage textWaterMark(BufferedImage img, String text, Color color, float alpha) {
		BufferedImage rImage = null;
		try {
			int imgWidth = img.getWidth(null);
			int imgHeight = img.getHeight(null);

			// Create new Image and give it a paint brush
			rImage = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rImage.createGraphics();
			g.drawImage(img, 0, 0, imgWidth, imgHeight, null);

			// Dynamically determine the watermark text offset
			float offsetX = (float) (imgWidth * 0.01);
			float offsetY = (float) (imgHeight * 0.05);

			// Set font, shadow color and transparency
			int fontSize = (int) (offsetY);
			Font font = new Font(FONT_TEXT, FONT_TYPE, fontSize);
			g.setFont(font);

			g.setColor(TEXT_BACKGROUND_COLOR);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha - 0.06f));

			int mark_x = (int) (offsetX);
			int mark_y = (int) (offsetY);

			// Measure the text to position it
			FontRenderContext frc = g.getFontRenderContext();
			float textWidth = (float) font.getStringBounds(text, frc).getWidth();
			LineMetrics lm = font.getLineMetrics(text, frc);
			float textHeight = lm.getAscent() + lm.getDescent();

			// Rows are half the number of text lines that fit vertically, and columns are the
			// copies that fit across, with at least one column. For 800×600 with textHeight 40 and
			// textWidth 200 this gives 7 rows and 4 columns.
			int no_of_row = textHeight > 0 ? (int) ((imgHeight / textHeight) / 2) : 0;
			int no_of_coulmn = textWidth > 0 ? (int) (imgWidth / textWidth) : 0;

			// Position it based on the image
			if (no_of_coulmn == 0) {
				no_of_coulmn = 1;
			}
			int offset_size;
			// The horizontal step between copies is the larger count times the font size; with 7
			// rows, 4 columns and a 30 point font that is 210 px.
			if (no_of_row > no_of_coulmn) {
				offset_size = no_of_row * fontSize;
			} else {
				offset_size = no_of_coulmn * fontSize;
			}

			// Draw the shadow
			mark_x += 3;
			mark_y += 3;

			for (int j = 1; j <= no_of_row; j++) {
				for (int i = 1; i <= no_of_coulmn; i++) {
					g.drawString(text, (float) mark_x, textHeight + mark_y);
					mark_x = mark_x + offset_size;
				}

				// After an odd row the next row starts at x = textHeight, and after an even row at
				// the left margin, which staggers alternate rows.
				if (j % 2 != 0) {
					mark_x = (int) (textHeight);
				} else {
					mark_x = (int) (offsetX) + 3;
				}

				// The vertical step depends on text width against image height. For example, 200
				// px of text with 6 characters on a 600 px image gives 300 > 200, so rows are 194
				// px apart. Each copy's baseline is textHeight + mark_y.
				if ((imgHeight / 2) > textWidth) {
					mark_y = (int) (mark_y + (textWidth - text.length()));
				} else if (textWidth > imgHeight) {
					mark_y = (int) (mark_y + (textWidth - imgHeight + text.length()));
				} else {
					mark_y = (int) (mark_y + (imgHeight - textWidth + text.length()));
				}
			}

			// Draw the text on top in the correct color
			g.setColor(color);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha));
			// Resetting to the unshifted start lets the second pass retrace the shadow grid for
			// the coloured text.
			mark_x = (int) (offsetX);
			mark_y = (int) (offsetY);
			for (int j = 1; j <= no_of_row; j++) {
				for (int i = 1; i <= no_of_coulmn; i++) {
					g.drawString(text, (float) mark_x, textHeight + mark_y);
					mark_x = mark_x + offset_size;
				}

				if (j % 2 != 0) {
					mark_x = (int) (textHeight);
				} else {
					mark_x = (int) (offsetX);
				}

				if ((imgHeight / 2) > textWidth) {
					mark_y = (int) (mark_y + (textWidth - text.length()));
				} else if (textWidth > imgHeight) {
					mark_y = (int) (mark_y + (textWidth - imgHeight + text.length()));
				} else {
					mark_y = (int) (mark_y + (imgHeight - textWidth + text.length()));
				}
			}
			g.dispose();

		} catch (Exception e) {
			e.printStackTrace();
			rImage = null;
		}
		return rImage;
	}

	private static BufferedImage textWaterMark(BufferedImage img, String text, float angle, Color color, float alpha) {
		BufferedImage rImage = null;
		try {
			int imgWidth = img.getWidth(null);
			int imgHeight = img.getHeight(null);

			// Create new Image and give it a paint brush
			rImage = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rImage.createGraphics();
			g.drawImage(img, 0, 0, imgWidth, imgHeight, null);
			// Applied after the source is drawn, so only the watermark text is rotated, about the
			// top-left origin. Copies that rotate outside the image are clipped.
			g.rotate(Math.PI * 2 / angle); // Angle to tilt

			// Dynamically determine the watermark text offset
			float offsetX = (float) (imgWidth * 0.01);
			float offsetY = (float) (imgHeight * 0.05);

			// Set font, shadow color and transparency
			int fontSize = (int) (offsetY);
			Font font = new Font(FONT_TEXT, FONT_TYPE, fontSize);
			g.setFont(font);

			g.setColor(TEXT_BACKGROUND_COLOR);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha - 0.06f));

			// Measure the text to position it
			FontRenderContext frc = g.getFontRenderContext();
			float textWidth = (float) font.getStringBounds(text, frc).getWidth();
			LineMetrics lm = font.getLineMetrics(text, frc);
			float textHeight = lm.getAscent() + lm.getDescent();

			// Uses the same grid counts and horizontal step as the tiling renderer.
			int no_of_row = textHeight > 0 ? (int) ((imgHeight / textHeight) / 2) : 0;
			int no_of_coulmn = textWidth > 0 ? (int) (imgWidth / textWidth) : 0;

			// Position it based on the image
			if (no_of_coulmn == 0) {
				no_of_coulmn = 1;
			}
			int offset_size;
			if (no_of_row > no_of_coulmn) {
				offset_size = no_of_row * fontSize;
			} else {
				offset_size = no_of_coulmn * fontSize;
			}
			int mark_x = (int) (offsetX);
			int mark_y = (int) (offsetY);

			// Draw the shadow
			mark_x += 3;
			mark_y += 3;

			for (int j = 1; j <= no_of_row; j++) {
				for (int i = 1; i <= no_of_coulmn; i++) {
					// Unlike the tiling renderer, mark_y is used directly as the baseline, and all
					// positions are in rotated coordinates.
					g.drawString(text, mark_x, mark_y);
					mark_x = mark_x + offset_size;
				}

				// Every row after the first starts at x = textHeight; there is no odd/even stagger
				// here.
				mark_x = (int) (textHeight);

				// For narrow text the step is textWidth − textHeight, not textWidth minus the
				// character count used by the tiling renderer.
				if ((imgHeight / 2) > textWidth) {
					mark_y = (int) (mark_y + (textWidth - textHeight));
				} else if (textWidth > imgHeight) {
					mark_y = (int) (mark_y + (textWidth - imgHeight + text.length()));
				} else {
					mark_y = (int) (mark_y + (imgHeight - textWidth + text.length()));
				}
			}

			// Draw the text on top in the correct color
			g.setColor(color);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha));

			mark_x = (int) (offsetX);
			mark_y = (int) (offsetY);

			for (int j = 1; j <= no_of_row; j++) {
				for (int i = 1; i <= no_of_coulmn; i++) {
					g.drawString(text, mark_x, mark_y);
					mark_x = mark_x + offset_size;
				}
				mark_x = (int) (textHeight);

				if ((imgHeight / 2) > textWidth) {
					mark_y = (int) (mark_y + (textWidth - textHeight));
				} else if (textWidth > imgHeight) {
					mark_y = (int) (mark_y + (textWidth - imgHeight + text.length()));
				} else {
					mark_y = (int) (mark_y + (imgHeight - textWidth + text.length()));
				}
			}
			g.dispose();

		} catch (Exception e) {
			e.printStackTrace();
			rImage = null;
		}
		return rImage;
	}
}
