/*
 * Keeps an off-screen image the size of the panel and paints it at the origin on each repaint.
 * getImage creates the image on first use. When the panel's size has changed, it makes a new image
 * and copies the old contents into its top-left corner, so drawing survives a resize while a
 * shrink crops it.
 */
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

class KPanel extends JPanel {

   private Image _image;

   static int count = 0;

   public Image getImage() {
      if (_image == null) {
         int w = getWidth();
         int h = getHeight();
         Log.fine("no image yet, creating new one w h", w, h);
         _image = createImage(w, h);
         // createImage returns null while the panel is not displayable, for example before its
         // window is shown.
         if (_image == null) {
            Log.errorExit("Could not create image");
         } 
      } else {
         if (_image.getWidth(null) != getWidth()
               || _image.getHeight(null) != getHeight()) {
            int w = getWidth();
            int h = getHeight();
            Log.fine("Our width and/or height differs from our image, recreating w h", w, h);
            Image tmp = createImage(w, h);
            if (tmp == null) {
               Log.errorExit("Could not create image");
            }
            Graphics g = tmp.getGraphics();
            g.drawImage(_image, 0, 0, null);
            g.dispose();
            _image = tmp;
         }
      }
      return _image;
   }

   public void paintComponent(Graphics g) {
      Log.info("KPanel paintComponent");
      super.paintComponent(g);
      Image i = getImage();
      if (i != null)
         g.drawImage(i, 0, 0, null);
   }
   public static String getCVSID() {
      return "$Id: KPanel.java,v 1.4 2002/11/28 19:32:30 Morgan Alex Exp $";
   }

}
