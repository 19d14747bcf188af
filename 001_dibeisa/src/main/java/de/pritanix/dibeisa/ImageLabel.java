/*
 * Label that shows an image as its icon, with fixed minimum, maximum and preferred sizes for
 * layout managers.
 */
package de.pritanix.dibeisa;

import java.awt.Dimension;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

class ImageLabel extends JLabel {
    public ImageLabel( Image image) {
        super(new ImageIcon(image));
        setMinimumSize(new Dimension(120,47));
        setMaximumSize(new Dimension(199,77));
        setPreferredSize(new Dimension(170,66));
    }

}
