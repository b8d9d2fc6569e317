/*
 * Shows the level intro screen while the level is built on a background thread. prepareLoader must
 * run first: it chooses the slide direction, the start positions and per-frame steps of three
 * pictures, and renders text bitmaps for the level number, the game mode and the continue prompt.
 * Each onProcess moves the pictures for _count frames, and after that onPaint adds the level and
 * mode text. NewGame, NextLevel, LoadGame or RestartGame run the game work on a new thread and
 * then set _loadComplete, after which a touch or the back key switches the screen thread to the
 * game module.
 */
package ru.telbemex.hunt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

import alriren.gfx.AppModule;
import alriren.gfx.Screen;

public class Loader implements AppModule {
	Main main = Main.inst;
	GameRes res = GameRes.getInstance();
	
	int _type;
	Bitmap _bitmap;
	
	int _text_x, _text_y;
	Bitmap _textBitmap;
	
	int _message_x, _message_y; 
	Bitmap _messageBitmap;
	
	Bitmap _cont;
	
	int x, y;
	int _x_a, _y_a;
	int _x_b, _y_b;
	
	int _count, _index;
	int _step, _step_a, _step_b;
	
	int _type_anim, _level_num;
	
	/**
	 * Set by the worker thread when game preparation ends; it enables the continue prompt and the
	 * switch to the game.
	 */
	boolean _loadComplete = false;
	boolean _PlaySound = true;
	
	MediaPlayer _audio; 
	
	public final void prepareLoader(int type_anim, int level_num) {

		_type_anim = type_anim;
		_level_num = level_num;
		
		_loadComplete = false;
		_PlaySound = true;
	
		
		// The slide lasts _count frames; each step is a total distance divided by it.
		_count = 20;
		_index = 0;
		
		int y_base = GameConstant.GameFieldHeight/2; 
		_y_a = y_base - res.z_a.getHeight();
		_y_b = y_base - res.z_b.getHeight();
		
			switch(type_anim) {
				case 1:
					_x_a = GameConstant.GameFieldWidth - res.z_a.getWidth();
					_x_b = GameConstant.GameFieldWidth - res.z_b.getWidth();
					x = GameConstant.GameFieldWidth;
					y = y_base - res.z_c.getHeight();
					_bitmap = res.z_c;
					// In type 1, with a 480-wide field and an 880-wide z_a, _x_a starts at -400
					// and moves by 20 per frame, reaching 0 after 20 frames, while z_c enters from
					// the right edge at -24 per frame and stops at 0.
					_step_a = (res.z_a.getWidth()-GameConstant.GameFieldWidth)/_count; 
					_step_b = (res.z_b.getWidth()-GameConstant.GameFieldWidth)/_count;
					_step = -(GameConstant.GameFieldWidth/_count);
					_audio = res.fire;
					break;
				case 2:
					_x_a = 0;
					_x_b = 0;
					x = -res.z_d.getWidth();
					y = y_base - res.z_d.getHeight();
					_bitmap = res.z_d;
					// Mirror of type 1: the backgrounds start left-aligned and slide left, and z_d
					// enters from the left until its right edge meets the field's right edge.
					_step_a = -((res.z_a.getWidth()-GameConstant.GameFieldWidth)/_count);
					_step_b = -((res.z_b.getWidth()-GameConstant.GameFieldWidth)/_count);
					_step = GameConstant.GameFieldWidth/_count;
					_audio = res.find;
					break;
				default: 
					break;
			}
		ArrayList<String> pText = res.rf.prepareParagraph(res.Level + " " + level_num, GameConstant.GameFieldWidth, true);
		_textBitmap = res.rf.bitmapParagraph(pText, 255, true, true, (byte) 1);
		// The level text is centred horizontally and starts at mid-height.
		_text_x = (GameConstant.GameFieldWidth-_textBitmap.getWidth())/2;
		_text_y = y_base+_textBitmap.getHeight()/2;
		
		if(main.game.findout) {
			pText = res.rf.prepareParagraph(res.GAME_TYPE_FIND_OUT, GameConstant.GameFieldWidth, true);
		} else {
			pText = res.rf.prepareParagraph(res.GAME_TYPE_SHOOT_ALL, GameConstant.GameFieldWidth, true);
		}
		
		_messageBitmap = res.rf.bitmapParagraph(pText, 255, true, true, (byte) 1);
		_message_x = (GameConstant.GameFieldWidth-_messageBitmap.getWidth())/2;
		// The mode message sits one and a half of its own heights below the level text.
		_message_y = _text_y+(int)(_messageBitmap.getHeight()*1.5);
		
		pText = res.rf.prepareParagraph(res.Continue, GameConstant.GameFieldWidth-10, true);
		_cont = res.rf.bitmapParagraph(pText, 255, true, true, (byte) 1);
		_cont_x = (GameConstant.GameFieldWidth-_cont.getWidth())/2;
		// The continue prompt is centred on the bottom edge of the game field.
		_cont_y = GameConstant.GameFieldHeight-_cont.getHeight();
		
	}
	
	int _cont_x, _cont_y;
	
	
	
	public Loader(){};
	
	@Override
	public void onAccelerometer(float ax, float ay, float az) {}
	@Override
	public boolean onKeyDown(Screen s, int keyCode, KeyEvent msg) {
		// Returning true consumes the back key even before loading ends, so it cannot leave the
		// loader during preparation.
		if (keyCode == KeyEvent.KEYCODE_BACK && _loadComplete) Main.screen.getThread().setCurrentModule(main.game);
		return true;
	}
	
	@Override
	public boolean onKeyUp(Screen s, int keyCode, KeyEvent msg) {
		return false;
	}

	@Override
	public void onPaint(Screen s, Canvas c) {
		c.drawColor(Color.BLACK);
		c.drawBitmap(res.z_a, _x_a, _y_a, null);
		
		c.drawBitmap(res.z_b, _x_b, _y_b, null);
		
		c.drawBitmap(_bitmap, x, y, null);
		// The text appears only after the slide has finished.
		if(_index >= _count)
		{
			c.drawBitmap(_textBitmap, _text_x, _text_y, null);
			c.drawBitmap(_messageBitmap, _message_x, _message_y, null);
		}	
		if(_loadComplete) c.drawBitmap(_cont, _cont_x, _cont_y, null);
	}

	@Override
	public void onPause(Screen s, boolean isPaused) {}

	@Override
	public void onProcess(Screen s) {
		
		if (_index < _count) {
			_x_a += _step_a;
			_x_b += _step_b;
			x += _step;
			_index++;
		} else {
			if(_PlaySound)
			{
				_PlaySound = false;
			}
		}
	}
	
	public final void NewGame()
	{
		// Each call starts a separate thread, so onProcess and onPaint keep animating while the
		// game prepares the level.
		Thread prepare = new Thread(){
			public void run(){
				main.game.newGame();
				_loadComplete = true;
			}
		};
		prepare.start();
	}
	public final void NextLevel() 
	{
		Thread prepare = new Thread(){
			public void run(){
				main.game.nextLevel();
				_loadComplete = true;
			}
		};
		prepare.start();
	}
	public final void LoadGame()
	{
		Thread prepare = new Thread(){
			public void run(){
				main.game.loadGame();
				_loadComplete = true;
			}
		};
		prepare.start();
	}
	public final void RestartGame()
	{
		Thread prepare = new Thread(){
			public void run(){
				main.game.restartLevel();
				_loadComplete = true;
			}
		};
		prepare.start();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Touches are ignored until the worker thread has finished preparing the game.
		if(event.getAction() == MotionEvent.ACTION_DOWN && _loadComplete) Main.screen.getThread().setCurrentModule(main.game);
		
		return false;
	}
	
	
	@Override
	public void onWindowFocusChanged(Screen s, boolean hasWindowFocus) {}
	@Override
	public void onDisplaySizeChanged(int width, int height) {}
}
