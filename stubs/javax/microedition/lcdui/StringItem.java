// Stand-in for the phone's StringItem, ahead of MicroEmulator 2.0.4's own on the class path: that one
// never takes the focus, so the select key cannot reach the default command of a BUTTON item. Here an
// item with a default command takes the focus, is framed while it has it, and select raises that
// command (Item.select). It draws its label and text and scrolls line by line as the emulator's does.
package javax.microedition.lcdui;

public class StringItem extends Item {

    private final StringComponent stringComponent;

    public StringItem(String label, String text) {
        this(label, text, PLAIN);
    }

    public StringItem(String label, String text, int appearanceMode) {
        super(label);
        stringComponent = new StringComponent(text);
    }

    public String getText() {
        return stringComponent.getText();
    }

    public void setText(String text) {
        stringComponent.setText(text);
        repaint();
    }

    boolean isFocusable() {
        return defaultCommand != null;
    }

    int getHeight() {
        return super.getHeight() + stringComponent.getHeight();
    }

    int paint(Graphics g) {
        super.paintContent(g);
        g.translate(0, super.getHeight());
        stringComponent.paint(g);
        if (hasFocus()) {
            g.drawRect(0, 0, getMaximumWidth(), stringComponent.getHeight());
        }
        g.translate(0, -super.getHeight());
        return getHeight();
    }

    int traverse(int gameKeyCode, int top, int bottom, boolean action) {
        int line = Font.getDefaultFont().getHeight();
        if (gameKeyCode == Canvas.UP) {
            return top > 0 ? -(top % line == 0 ? line : top % line) : Item.OUTOFITEM;
        }
        if (gameKeyCode == Canvas.DOWN) {
            return bottom < getHeight() ? Math.min(line, getHeight() - bottom) : Item.OUTOFITEM;
        }
        return 0;
    }
}
