/*
 * Runs a live wallpaper that imitates a Commodore 64 screen scrolling through a disassembly of
 * random 6502 machine code. Each engine keeps a fixed buffer of text rows. drawFrame paints the
 * rows that fit on the surface, then manageText scrolls them up one row and appends a new
 * instruction line. drawFrame reposts itself through the shared Handler every mSpeed milliseconds
 * while the wallpaper is visible. setView sizes the font so the reference banner spans the screen
 * width and derives how many rows fit, and a short tap writes a picture into the top rows, which
 * then scrolls away like any other text.
 */
package fr.belmeren.LWP.C64asm.simple;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Random;

public class C64asmLWP extends WallpaperService{

    public static final String SHARED_PREFS_NAME="c64asmprefs";     
    /**
     * Size of the row buffer. nbLignes is kept below it so that row nbLignes, the last one drawn
     * and written, is always a valid index.
     */
    final static int maxLignes = 50;
    /**
     * Index of the bottom row, recomputed by setView from the surface height. It is static, so
     * every engine of this service shares one value.
     */
    static int nbLignes = 30;
    static final int mMarge=9;
    
    /**
     * Padding chosen so every mnemonic starts in the same column. Eight spaces follow a lone
     * opcode, and the 2 or 5 characters taken by one or two operand bytes come out of those eight.
     */
    final static String ESP8="        ";
    final static String ESP6="      ";
    final static String ESP3="   ";

    /**
     * Also the width reference in setView, so the font grows until this text spans the screen.
     */
    static final String REFTXT = "64K RAM SYSTEM 8 BYTES FREE";
        
    static final String commandes[]={
    	"BRK ","ORAX","","","","ORA0","ASL0","","PHP ","ORAi","ASLA","","","ORAa","ASLa","",
    	"BPLr","ORAY","","","","ORAz","ASLz","","CLC ","ORAy","","","","ORAx","ASLx","",
    	"JSRa","ANDX","","","BIT0","AND0","ROL0","","PLP ","ANDi","ROLA","","BITa","ANDa","ROLa","",
    	"BMIr","ANDY","","","","ANDz","ROLz","","SEC ","ANDy","","","","ANDx","ROLx","",
    	"RTI ","EORX","","","","EOR0","LSR0","","PHA ","EORi","LSRA","","JMPa","EORa","LSRa","",
    	"BVCr","EORY","","","","EORz","LSRz","","CLI ","EORy","","","","EORx","LSRx","",
    	"RTS ","ADCX","","","","ADC0","ROR0","","PLA ","ADCi","RORA","","JMPI","ADCa","RORa","",
    	"BVSr","ADCY","","","","ADCz","RORz","","SEI ","ADCy","","","","ADCx","RORx","",
    	"","STAX","","","STY0","STA0","STX0","","DEY ","","TXA ","","STYa","STAa","STXa","",
    	"BCCr","STAY","","","STYz","STAz","STXZ","","TYA ","STAy","TXS ","","","STAx","","",
    	"LDYi","LDAX","LDXi","","LDY0","LDA0","LDX0","","TAY ","LDAi","TAX ","","LDYa","LDAa","LDXa","",
    	"BCSr","LDAY","","","LDYz","LDAz","LDXZ","","CLV ","LDAy","TSX ","","LDYx","LDAx","LDXy","",
    	"CPYi","CMPX","","","CPY0","CMP0","DEC0","","INY ","CMPi","DEX ","","CPYa","CMPa","DECa","",
    	"BNEr","CMPY","","","","CMPz","DECz","","CLD ","CMPy","","","","CMPx","DECx","",
    	"CPXi","SBCX","","","CPX0","SBC0","INC0","","INX ","SBCi","NOP ","","CPXa","SBCa","INCa","",
    	"BEQr","SBCY","","","","SBCz","INCz","","SED ","SBCy","","","","SBCx","INCx",""};

	/**
	 * Bound to the looper of the thread that creates the service, so every posted frame is drawn
	 * on that thread.
	 */
	private final Handler mHandler = new Handler();
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new LWPEngine();
	}

	class LWPEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener  {
		/**
		 * Start address of the listing; incMempos and branch targets past 0xFFFF wrap back here.
		 */
		private static final int MEMPOSMIN = 0x1000;
		private final Paint mPaint = new Paint();
	    private int mWidth = 0;
	    private int mHeight = 0;
	    /**
	     * Delay between frames in milliseconds, set from the lwp_speed preference.
	     */
	    private int mSpeed=200;

		private final Random RNG = new Random();

		/**
		 * Address printed at the start of the next line, advanced once per instruction byte.
		 */
		private int mMempos=0;  
		/**
		 * Position of the last ACTION_DOWN, compared with the ACTION_UP position to detect a tap.
		 */
		private float tdownx=0;
		private float tdowny=0;
		
	    private final Runnable mDrawLWP = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};
		/**
		 * Cleared when the wallpaper is hidden or its surface destroyed; drawFrame reposts itself
		 * only while it is true.
		 */
		private boolean mVisible=true;
		private SharedPreferences mPrefs;
		/**
		 * Row buffer of maxLignes strings with row 0 at the top; rows 0 to nbLignes are drawn.
		 */
		private String[] mTexte;		

		/**
		 * Initialize the live wallpaper and get the value of its options
		 * 
		 * Options :
		 * - Speed
		 */
		LWPEngine() {
			mPrefs = C64asmLWP.this.getSharedPreferences(SHARED_PREFS_NAME, 0);
	        mPrefs.registerOnSharedPreferenceChangeListener(this);
	        onSharedPreferenceChanged(mPrefs,null);
	        readprefs(mPrefs);
	        // The display size is only a first guess for setView; onSurfaceChanged replaces it
	        // with the real surface size.
	        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	        Display display=wm.getDefaultDisplay();
	        mWidth=display.getWidth();
	        mHeight=display.getHeight();
	        RNG.setSeed(System.currentTimeMillis());
	        // Every row starts empty so drawText never gets null. The boot text sits in the middle
	        // rows and scrolls up one row per frame.
	        mTexte = new String[maxLignes];
	        for (int i=0; i < maxLignes; i++) mTexte[i]="";
	        mTexte[10]="** COMMODORE 64 BASIC V2 **";
	        mTexte[11]=REFTXT; 
	        mTexte[12]="READY.";
	        mTexte[14]="LOAD \"FAKE ASM MON\",9,1";
	        mTexte[15]="LOADING...";
	        mTexte[16]="READY.";
	        mTexte[17]="RUN";
	        mMempos=MEMPOSMIN;	    
			mPaint.setTypeface(Typeface.createFromAsset(getAssets(), "CBMpixel.ttf"));
			mPaint.setColor(0xffa5a5ff);
		    setView();
		}

		/**
		 * Intialise the wallpaper
		 */
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
	        super.onCreate(surfaceHolder);
	        setTouchEventsEnabled(true);
		}

		
		/**
		 * Stop the drawing when the engine is destroyed
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mDrawLWP);
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);

		}

		
		/**
		 * STOP the drawing thread if the lwp is not visible.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				// Drawing at once restarts the frame loop, which then reposts itself.
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawLWP);
			}
		}

		
		/**
		 * When the surface changes, recompute the view and redraw.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			super.onSurfaceChanged(holder, format, width, height);
	        mWidth=width;
	        mHeight=height;
		    // Font size and row count depend on the surface size, so they are recomputed before
		    // the redraw.
		    setView();
			drawFrame();
		}

		
		/**
		 * Function called when the surface of the wallpaper is created.
		 */
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);	 
			mVisible = true;
		}

		
		/**
		 * Stop the drawing when the surface is destroyed.
		 */
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mDrawLWP);
		}

		
		/**
		 * Find the maximum font size and the number of lignes we can display on the screen
		 */
		public void setView(){

		    // Grows the size one step at a time until the banner reaches the width, then steps
		    // back one so it fits. Example: if the banner is 300 px at size 20 and 315 px at size
		    // 21 on a 310 px screen, the loop stops at 21 and size 20 is kept.
		    int font=8;
		    mPaint.setTextSize(font);
		    while (mPaint.measureText(REFTXT) < mWidth) {
		    	font++;
			    mPaint.setTextSize(font);
		    }
			mPaint.setTextSize(font-1);
		    
			// Rows that fit at the font's line spacing. The cap at maxLignes - 1 keeps row
			// nbLignes inside the buffer.
			nbLignes=(int) Math.floor(mHeight/mPaint.getFontSpacing());
			if (nbLignes >= maxLignes) nbLignes=maxLignes-1;
		}

		
		/**
		 * Launch ascii art on a tap.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP){
			    // A release within 20 px of the last press, counting x and y distance together,
			    // counts as a tap.
			    if ((Math.abs(event.getX()-tdownx)+Math.abs(event.getY()-tdowny)) < 20){
		    		asciiArt();
			    } 
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				tdownx=event.getX();
				tdowny=event.getY();
			} 
		    super.onTouchEvent(event);
		}		
		
		
		/**
		 * Draw the frame.
		 */
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				// lockCanvas can return null when the surface is not valid. The frame is then
				// skipped, but the loop still reposts.
				c = holder.lockCanvas();
				if (c != null) {
					drawWP(c);
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
			// Removing any pending post first keeps a single loop alive when drawFrame is also
			// called from onVisibilityChanged or onSurfaceChanged.
			mHandler.removeCallbacks(mDrawLWP);
			if (mVisible) {
				mHandler.postDelayed(mDrawLWP, mSpeed);
			}
		}


		/**
		 * Draw the text lines and add a new one
		 * @param c The  canvas where to draw.
		 */
		void drawWP( Canvas c) {
			c.drawColor(0xff4242e7);
			
		     // Row i is drawn on baseline i times the line spacing, for rows 0 to nbLignes
		     // inclusive.
		     for (int i=0; i <=  nbLignes; i++)
		            c.drawText(mTexte[i], mMarge, i*mPaint.getFontSpacing(), mPaint);
 
		    // The buffer scrolls after painting, so the new line shows on the next frame.
		    manageText();
		}		

		/**
		 * Convert int to string of hexa value 
		 * @param i
		 * @return string of hexa value
		 */
		String intToShexa(int i) {
			StringBuilder sb = new StringBuilder();
			// Pads single hex digits to two. Larger values keep all their digits, so an address
			// such as 0x1012 prints as 1012.
			if (i < 0x10)
				sb.append("0");
			sb.append(Integer.toHexString(i).toUpperCase()); 
			return sb.toString();
		}

		/**
		 * Increment mempos
		 */
		void incMempos() {
			mMempos++;
			// Wrapping to MEMPOSMIN keeps addresses at four hex digits.
			if (mMempos > 0xffff)
				mMempos=MEMPOSMIN;
		}
		
		/**
		 * Make a line of ASM instruction with random values
		 */
		void manageText() {
			StringBuilder sb=new StringBuilder();

			// One opcode and two operand bytes are drawn on every call, even when the instruction
			// uses fewer.
			int op=RNG.nextInt(0x100);
			int op1=RNG.nextInt(0x100);
			int op2=RNG.nextInt(0x100);

			// Shifts rows 1 to nbLignes up by one, dropping row 0, so row nbLignes can take the
			// new line.
			for (int i=0;i < nbLignes ;i++){
				mTexte[i]=mTexte[i+1];
			}
				
			// Line layout: address, two spaces, opcode, operand bytes, padding, then mnemonic and
			// operand. Example at 0x1000 with op 0xAD (LDAa), op1 0x34, op2 0x12: "1000  AD 34 12
			// LDA 1234", and the address moves on to 0x1003.
			sb.append(Integer.toHexString(mMempos).toUpperCase());
			sb.append("  ");
			if (op < 0x10) sb.append("0");
			sb.append(Integer.toHexString(op).toUpperCase());
			// incMempos is called once per byte shown, so the next line starts right after this
			// instruction.
			incMempos();
			sb.append(" ");
			if (commandes[op].equals("")){
				sb.append(ESP8);
				sb.append("???");
			} else
				switch (commandes[op].charAt(3)){ 
				case 'X':
					 sb.append(intToShexa(op1));
					 incMempos();
					 sb.append(ESP6);
					 sb.append(commandes[op].substring(0,3));
					 sb.append(" (");
					 sb.append(intToShexa(op1));
					 sb.append(",X)");
					break;
				case 'Y':
					 sb.append(intToShexa(op1));
					 incMempos();
					 sb.append(ESP6);
					 sb.append(commandes[op].substring(0,3));
					 sb.append(" (");
					 sb.append(intToShexa(op1));
					 sb.append("),Y");
					break;
				case 'A':
					 sb.append(ESP8);
					 sb.append(commandes[op].substring(0,3));
					 sb.append(" A");
					break;
				case 'i':
					 sb.append(intToShexa(op1));
					 incMempos();
					 sb.append(ESP6);
					 sb.append(commandes[op].substring(0,3));
					 sb.append(" #");
					 sb.append(intToShexa(op1));
					break;
				case 'z':
				case 'Z':
					 sb.append(intToShexa(op1));
					 incMempos();
					 sb.append(ESP6);
					 sb.append(commandes[op].substring(0,3));
					 sb.append(" ");
					 sb.append(intToShexa(op1));
					 // 'z' is zero page indexed by X, 'Z' (STX, LDX) by Y.
					 sb.append(commandes[op].charAt(3) == 'z' ? ",X" : ",Y");
					 break;
				// Two-byte operands appear low byte first in the byte columns and high byte first
				// in the operand, matching the 6502's little-endian order.
				case 'x':
					 sb.append(intToShexa(op1));
					 incMempos();
					 sb.append(" ");
					 sb.append(intToShexa(op2));
					 incMempos();
					 sb.append(ESP3);					 
					 sb.append(commandes[op].substring(0,3));
					 sb.append(" ");
					 sb.append(intToShexa(op2));
					 sb.append(intToShexa(op1));
					 sb.append(",X");
					break;
				case 'y':
					 sb.append(intToShexa(op1));
					 incMempos();
					 sb.append(" ");
					 sb.append(intToShexa(op2));
					 incMempos();
					 sb.append(ESP3);					 
					 sb.append(commandes[op].substring(0,3));
					 sb.append(" ");
					 sb.append(intToShexa(op2));
					 sb.append(intToShexa(op1));
					 sb.append(",Y");
					break;
				case 'r':
					 sb.append(intToShexa(op1));
					 int adr=0;
					 // relative branch, from the address after its two bytes: offsets from 0x80 are negative
					 if (op1 >= 0x80){
						 adr=mMempos+op1-0xff;			 
					 } else
						 adr=mMempos+op1+1;
					 // Targets past 0xFFFF are printed as MEMPOSMIN.
					 if (adr > 0xffff)
						 adr=MEMPOSMIN;
					 incMempos();
					 sb.append(ESP6);					 
					 sb.append(commandes[op].substring(0,3));
					 sb.append(" ");
					 sb.append(intToShexa(adr));
					 break;
				case 'a':
					 sb.append(intToShexa(op1));
					 incMempos();
					 sb.append(" ");
					 sb.append(intToShexa(op2));
					 incMempos();
					 sb.append(ESP3);					 
					 sb.append(commandes[op].substring(0,3));
					 sb.append(" ");
					 sb.append(intToShexa(op2));
					 sb.append(intToShexa(op1));
					break;
				case 'I':
					 sb.append(intToShexa(op1));
					 incMempos();
					 sb.append(" ");
					 sb.append(intToShexa(op2));
					 incMempos();
					 sb.append(ESP3);					 
					 sb.append(commandes[op].substring(0,3));
					 sb.append(" (");
					 sb.append(intToShexa(op2));
					 sb.append(intToShexa(op1));
					 sb.append(")");
					break;
				case '0':
					 sb.append(intToShexa(op1));
					 incMempos();
					 sb.append(ESP6);					 
					 sb.append(commandes[op].substring(0,3));
					 sb.append(" ");
					 sb.append(intToShexa(op1));
					break;
				default:
					 sb.append(ESP8);					 
					 sb.append(commandes[op].substring(0,3));
				}
			// The new line takes the bottom drawn row, freed by the shift above.
			mTexte[nbLignes]=sb.toString();
			
		}		


		/**
		 * Ascii art. Put a picture in the text buffer.
		 *
		 */
		void asciiArt() {

			// Overwrites rows 0 to 24 only; manageText then scrolls the picture up one row per
			// frame like ordinary text.
			mTexte[0]="";
			mTexte[1]="";
			mTexte[2]="";
			mTexte[3]="";
			mTexte[4]="         .I     I.";
			mTexte[5]="         IIIIIIIII";
			mTexte[6]="       IIIIIIIIIIIII";
			mTexte[7]="     .III IIIIIII III.";
			mTexte[8]="     IIIIIIIIIIIIIIIII";
			mTexte[9]="     IIIIIIIIIIIIIIIII";
			mTexte[10]=".III IIIIIIIIIIIIIIIII III.";
			mTexte[11]="~III IIIIIIIIIIIIIIIII III~";
			mTexte[12]="~III IIIIIIIIIIIIIIIII III~";
			mTexte[13]="~III IIIIIIIIIIIIIIIII III~";
			mTexte[14]="~III IIIIIIIIIIIIIIIII III~";
			mTexte[15]="~III IIIIIIIIIIIIIIIII III~";
			mTexte[16]=".III.IIIIIIIIIIIIIIIII.III.";
			mTexte[17]="     IIIIIIIIIIIIIIIII";
			mTexte[18]="     IIIIIIIIIIIIIIIII";
			mTexte[19]="        IIII   IIII";
			mTexte[20]="        IIII   IIII";
			mTexte[21]="        IIII   IIII";
			mTexte[22]="        .III   III.";
			mTexte[23]="";
			mTexte[24]="";

		}
		
		/**
		 * Read user preferences and put it in values
		 * @param prefs
		 */
		public void readprefs(SharedPreferences prefs) {
			// The speed is stored as a string, and parseInt throws NumberFormatException for a
			// non-numeric value. The new delay applies from the next post.
			mSpeed=Integer.parseInt(prefs.getString("lwp_speed", "200"));
			
		}

		/**
		 * Called if user preferences are changed.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// Re-reads every option, whatever key changed.
			readprefs(prefs);
			
		}
	}
}
