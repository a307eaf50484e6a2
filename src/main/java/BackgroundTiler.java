/*
 * Covers a 128-by-128 pixel area with copies of one image, laid out in a grid from the origin.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BackgroundTiler {

   public static void drawTiled(Graphics g, Image tile) {
      // A 30-pixel-wide tile gives 128/30+1 = 5 columns, reaching 150 pixels so the partial last
      // column is filled.
      for(int col = 0; col < 128 / tile.getWidth() + 1; ++col) {
         g.drawImage(tile, tile.getWidth() * col, 0, 20);

         for(int row = 0; row < 128 / tile.getHeight() + 1; ++row) {
            // Anchor 20 is TOP|LEFT, so each copy's top-left corner lands on its grid point.
            g.drawImage(tile, tile.getWidth() * col, tile.getHeight() * row, 20);
         }
      }

   }
}
