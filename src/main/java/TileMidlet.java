import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Tile Midlet - A tile-based MIDlet
 */
public class TileMidlet extends MIDlet {
    
    private Display display;
    private PuzzleCanvas canvas;
    
    public TileMidlet() {
        display = Display.getDisplay(this);
        canvas = new PuzzleCanvas(this);
        
        // Show the canvas
        display.setCurrent(canvas);
    }
    
    /**
     * Called again on each resume after pauseApp; canvas.start keeps the game thread it has.
     */
    protected void startApp() {
        canvas.start();
    }
    
    protected void pauseApp() {
    }
    
    /**
     * Ends the MIDlet whether or not the destroy is unconditional.
     */
    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
