/*
 * Fills the 240 by 400 screen with copies of img from the origin, drawing 240/width + 1 columns
 * and 400/height + 1 rows so tiles reach the edges.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileDrawer {
 public static void tileImage(Graphics g, Image img) {
   for (int x = 0; x < (240 / img.getWidth() + 1); x++) {
     g.drawImage(img, x * img.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
     for (int y = 0; y < (400 / img.getHeight() + 1); y++) {
       g.drawImage(img, x * img.getWidth(), y * img.getHeight(),
                   Graphics.TOP | Graphics.LEFT);
     }
   }
 }


}
