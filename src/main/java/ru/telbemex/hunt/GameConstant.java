/*
 * Holds screen-dependent sizes and speeds as static fields. The defaults suit a 320-wide screen
 * until the constructor rescales them for the actual width and stores the instance in self.
 */
package ru.telbemex.hunt;

public class GameConstant {
    public static GameConstant self;
	
    public static int ScreenWidth    = 320;
    public static int ScreenHeight   = 480;
    // all
    public static int GameFieldWidth = 320;
    public static int GameFieldHeight= 480;
    public static int TileSize       = 48;				//game
    public static int HalfTileSize   = 24;
    public static int SpriteSideSize = 80;				//game
    public static int BattleSize     = 120;
    // player
	public static int SmallStep 	 = 5;				//player
    // hunter  
	public static int HuntStep   	 = 4;				//sprites
	// monsters
	public static int EasyStep   	 = 3;				//sprites
	public static int NormStep   	 = 3;				//sprites
	public static int HardStep   	 = 2;				//sprites
	public static int SuperStep  	 = 1;				//sprites
    // banner
	public static int Ad	         = 48;
    
    /**
     * Picks one of three tiers by width: below 320, exactly 320, or wider. For example, W 480
     * gives 72-pixel tiles, 120-pixel sprites, battle size 180 and player step 7.
     */
    public GameConstant(int W, int H) {
    	if (W < 320) {
    	    TileSize         = 32;
    	    SpriteSideSize   = 53;
    	    BattleSize       = 80;
    		SmallStep 	     = 5;		//player
    		HuntStep   		 = 4;		//hunter
    		EasyStep   	     = 4;
    		NormStep         = 3;
    		HardStep         = 2;
    		SuperStep        = 1;
            Ad               = 32;
    	}
    	else
        if (W == 320) {
        	TileSize         = 48;
            SpriteSideSize   = 80;
    		BattleSize       = 120;
        	SmallStep        = 6;
        	HuntStep   		 = 5;
        	EasyStep   	     = 5;
        	NormStep         = 4;
        	HardStep         = 3;
        	SuperStep        = 2;
            Ad               = 48;
        }
        else
        if (W > 320) {
        	TileSize         = 72;
            SpriteSideSize   = 120;
    		BattleSize       = 180;
    		SmallStep        = 7;
    		HuntStep   		 = 6;
    		EasyStep   	     = 6;
    		NormStep         = 5;
    		HardStep         = 4;
    		SuperStep        = 3;
            Ad               = 54;
        }
        // Derived after the tier choice, so 72 gives 36; the field and screen sizes are always the
        // passed W and H.
        HalfTileSize   = TileSize / 2;
        GameFieldWidth = W;
        ScreenWidth    = W;
        GameFieldHeight= H;
        ScreenHeight   = H;
        self = this;
    }
}
