/*
 * Button whose image stretches to fill its current size, with the text centered over it.
 */
package de.pritanix.dibeisa;

import java.awt.Dimension;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;

class ImageButton extends JButton {

    private int w = 60;
    private int h = 15;
    private Image img;

    public ImageButton(String text, Image image) {
        super(text, new ImageIcon(image));
        img = image;
        setHorizontalTextPosition(JButton.CENTER);
        setMinimumSize(new Dimension(60, 15));
        setMaximumSize(new Dimension(111, 27));
        setPreferredSize(new Dimension(111, 27));
    }

    /**
     * Rescales the icon only when the size differs from the last one seen, and never below 60 by
     * 15. A 111 by 27 layout gives a 111 by 27 icon; a layout 40 wide gives an icon 60 wide.
     */
    public void doLayout() {
        super.doLayout();
        if (this.getWidth() != w || this.getHeight() != h) {
            w = this.getWidth();
            h = this.getHeight();
            if (w < 60) {
                w = 60;
            }
            if (h < 15) {
                h = 15;
            }
            this.setIcon(new ImageIcon(img.getScaledInstance(w, h, Image.SCALE_FAST)));
        }
    }
}
