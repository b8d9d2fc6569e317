/*
 * Draws a one-line status bar on a Canvas: three icons from the shared resources alternate with
 * counters for continues, weapon and lives, and the score counter comes last. Init must run before
 * setValues or drawInterface, because it creates the counters and reads the icon width; setValues
 * only forwards four numbers to them.
 */
package ru.telbemex.hunt;

import android.graphics.Canvas;

public class GameInterface {
	
    GameRes res;
    
    int X, Y;
    int iconsw;
    
    Counter continueCount;
    Counter weaponCount;
    Counter liveCount;
    Counter scoreCount;
    
    
    
    public GameInterface(){
    	X=2; Y=2;
    	res = GameRes.getInstance();
    }
    
    public void Init(){
        continueCount = new Counter(false, false, 3);
        weaponCount = new Counter(true, false, 2);
        liveCount = new Counter(false, false, 2);
        scoreCount = new Counter(false, false, 5);
        // Every icon advance in drawInterface uses this width, read from icon frame 0.
        iconsw = res.iconframes[0].getWidth();
    }
    
    public final void setValues(int _continueCount, int _weaponCount, int _liveCount, int _scoreCount){
    	continueCount.setValue(_continueCount);
        weaponCount.setValue(_weaponCount);
        liveCount.setValue(_liveCount);
        scoreCount.setValue(_scoreCount);
    }
    
        
    public final void drawIcon(Canvas c, int iconID, int draw_x, int draw_y){
        c.drawBitmap(res.iconframes[iconID], draw_x , draw_y, null);
        
    }
    
    public final void drawInterface(Canvas c){
        // currX walks left to right from X = 2, and each item starts one pixel after the width of
        // the item before it.
        int currX = X;
        
        drawIcon(c, 0, currX, Y);
        
        currX += iconsw + 1;
        
        continueCount.drawCounter(c, currX, Y);
        
        currX += continueCount.getWidth() + 1;
        
        drawIcon(c, 1, currX, Y);
        
        currX += iconsw + 1;
        
        weaponCount.drawCounter(c, currX, Y);
        
        currX += weaponCount.getWidth() + 1;
        
        drawIcon(c, 2, currX, Y);
                
        currX += iconsw + 1;
        
        liveCount.drawCounter(c, currX, Y);

        currX += continueCount.getWidth() + 1;
        
        scoreCount.drawCounter(c, currX, Y);
    }
    
}
