package gui;

import java.awt.Color;
import java.awt.Container;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.UIManager;

/**
 * Colours and layout help shared by the windows.
 */
public class GuiUtilities {

    /**
     * Background of a field that the user can not edit.
     */
    public static final Color UNEDITABLE_FIELD = new Color(230, 230, 230);

    /**
     * Background of a field whose value is required or not allowed.
     */
    public static final Color REQ_FIELD = new Color(255, 190, 190);

    /**
     * Sets the system look and feel, if it can be had, and gives a window the program's icon. It
     * is called before the window's components are made.
     */
    public static void setUpFrame(JFrame frame) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }
        frame.setIconImage(new ImageIcon(GuiUtilities.class.getResource("/images/n2.gif")).getImage());
    }

    /**
     * Lays out the children of a container that uses SpringLayout in a grid, filled row by row.
     * Each column is as wide as its widest child and each row as high as its highest child.
     *
     * @param parent the container, whose layout must be a SpringLayout
     * @param rows the number of rows
     * @param cols the number of columns
     * @param initX the gap left of the first column
     * @param initY the gap above the first row
     * @param xPad the gap between columns, and right of the last one
     * @param yPad the gap between rows, and below the last one
     */
    public static void makeCompactGrid(Container parent, int rows, int cols,
            int initX, int initY, int xPad, int yPad) {
        SpringLayout layout = (SpringLayout) parent.getLayout();

        Spring x = Spring.constant(initX);
        for (int c = 0; c < cols; c++) {
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++) {
                width = Spring.max(width, layout.getConstraints(parent.getComponent(r * cols + c)).getWidth());
            }
            for (int r = 0; r < rows; r++) {
                SpringLayout.Constraints constraints = layout.getConstraints(parent.getComponent(r * cols + c));
                constraints.setX(x);
                constraints.setWidth(width);
            }
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        Spring y = Spring.constant(initY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++) {
                height = Spring.max(height, layout.getConstraints(parent.getComponent(r * cols + c)).getHeight());
            }
            for (int c = 0; c < cols; c++) {
                SpringLayout.Constraints constraints = layout.getConstraints(parent.getComponent(r * cols + c));
                constraints.setY(y);
                constraints.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
        parentConstraints.setConstraint(SpringLayout.SOUTH, y);
        parentConstraints.setConstraint(SpringLayout.EAST, x);
    }
}
