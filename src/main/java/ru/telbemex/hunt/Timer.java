/*
 * Counts down an mm:ss timer by polling the clock. Processing must be called repeatedly and
 * advances one second once at least 1000 ms have passed; Draw shows the text centered near the
 * bottom of the game field.
 */
package ru.telbemex.hunt;

import android.graphics.Canvas;

public class Timer{
    Main m = Main.inst;
    GameRes res = GameRes.getInstance();
    int min,sec;
    String value;
    long lastTime;
    int x,y;
    boolean timeout;

    public void Init(int timerMin) {
        // Starts at timerMin-1 minutes and 60 seconds, so the first tick shows timerMin-1:59.
        // Until that tick the text is "...".
        min = timerMin - 1;
        sec = 60;
        timeout = false;
        lastTime = System.currentTimeMillis();
        value = "...";
        x = (GameConstant.GameFieldWidth-res.rf.getStringWidth("00:00")) / 2;
        y = GameConstant.GameFieldHeight-res.rf.getFontHeight();
    }
    public void Processing(){
        if (lastTime + 1000 <= System.currentTimeMillis()) {
            if(!timeout){
                if (sec > 0){
                    sec--;
                }
                else
                    if(min > 0){
                        min--;
                        sec = 59;
                    } else {
                        //end
                        timeout = true;
                    }
                value = (min<10?"0":"")+min+":"+(sec<10?"0":"")+sec;
            }
            // Restarts from the current time, not lastTime+1000, so late calls are not caught up.
            lastTime = System.currentTimeMillis();
        }
    }
    public void Draw(Canvas c){
        res.rf.drawString(c,x,y,value, 255, true, true);
    }
    public boolean isTimeOut(){
        return timeout;
    }
    public boolean oneMinuteRemain(){
        return min == 0;
    }
    public boolean fewSecondsRemain(){
        return min == 0 && sec < 15;
    }
}
