/*
 * Runs a side-scrolling fighting game on a full-screen canvas, with paint acting as the per-tick
 * game loop that advances timers, loads images in stages, moves and animates every character,
 * resolves hits and draws one frame into an off-screen image before copying it to the screen.
 * Level state lives in shared fields: a grid height map in bit, character slots in man, scenery
 * entries in drawlist and pending hit boxes in col. InitStage clears these, and GetStory replays a
 * stage script of PutImage and NewMan calls, numbering each call so the list array remembers what
 * has already been placed. Key callbacks only set flags that paint reads on its next tick, and
 * paint drives DoAIWalk, DoCol and the overlay counters that move play between title, stages,
 * death and game over.
 */
package stone;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RollerCanvas extends FullCanvas {

	/**
	 * DirectGraphics view of the back buffer, created on the first tick and used only to draw
	 * horizontally mirrored sprites.
	 */
	DirectGraphics dg;
	
	/**
	 * Shared record for characters and placed scenery. x and y are the ground-plane position in
	 * level pixels and z is height, negative meaning up, so a character's feet are drawn at y+z.
	 * action is the current state and backupaction the spawn type it returns to; skin is the first
	 * sprite of its image set and imageno the sprite shown this tick; frames and anim count ticks
	 * inside an action; life is hit points and life2 a stun meter that starts at 100.
	 */
	class Thing {
		int id;
		int life;
		int team;
		int dirx;
		int aidirx;
	
		int x;
		int y;
		int z;
	
		int walktox;
		int walktoy;
		int backupx;
		int backupy;
	
		int X;
		int Y;
		int Z;
	
		int mx;
		int my;
		int mz;
	
		int imageno;
		int skin;
		int action;
		int backupaction;
		int anim;
		int frames;
		int life2;
	
		int handlex;
		int handley;
		/**
		 * Ticks of immunity: DoCol skips a man while this is above 0, and paint lowers it by one
		 * each tick the man is updated.
		 */
		int invtimer;
	}

	/**
	 * A hit box that lives for one tick: a centre, half-ranges per axis, the team that made it,
	 * pow taken from life and pow2 taken from the stun meter. DoCol sets team to 0 once the box is
	 * used, and a team-0 box matches no man of team 0, 1 or 2.
	 */
	class Col {
		int x;
		int y;
		int z;
		int mx;
		int my;
		int pow;	
		int pow2;
		int team;
		int rangex;
		int rangey;
		int rangez;
	}
	
	private static final int TOP_LEFT        = Graphics.TOP|Graphics.LEFT;
	private static final int TOP_CENTER      = Graphics.TOP|Graphics.HCENTER;
	private static final int TOP_RIGHT       = Graphics.TOP|Graphics.RIGHT;
	private static final int BOTTOM_LEFT        = Graphics.BOTTOM|Graphics.LEFT;
	private static final int BOTTOM_RIGHT       = Graphics.BOTTOM|Graphics.RIGHT;
	
	private boolean bPaused = false;
	private volatile Thread animationThread = null;
	private boolean bPRequested = false;
	private boolean m_LoseFocus = false;
	static final int REFRESH_RATE = 50;
	/**
	 * Held-key flags, set by keyPressed and cleared by keyReleased, so paint sees which keys are
	 * down when it runs rather than individual presses.
	 */
	boolean bKeyLeft;
	boolean bKeyRight;
	boolean bKeyUp;
	boolean bKeyDown;
	boolean bKey1;
	boolean bKey2;
	boolean bKey3;
	boolean bKey4;
	boolean bKey5;
	boolean bKey6;
	boolean bKey7;
	boolean bKey8;
	boolean bKey9;
	boolean bKey0;
	boolean bKeyA;
	boolean bKeyB;
	boolean bKeyC;
	boolean bKeyD;
	boolean bKeyE;
	boolean bKeyFire;
	boolean bKeyPressed;
    int holdfire;
    int holdleft;
    int holdright;
	/**
	 * Depth order of man slots, rebuilt by UpdatePriorityList; entries 1..usedprioritylist hold
	 * slot numbers sorted by y. Bytes suffice because slot numbers stop at maxmen.
	 */
	byte maxprioritylist = 100;
    byte usedprioritylist;
    byte prioritylist[] = new byte[maxprioritylist+1];
    /**
     * Sprite table indexed by image number. loadImage fills it in groups, so a skin such as 101 or
     * 131 is the first frame of a character's set and skin+n picks frame n.
     */
    int maxsprite = 180;
    Image sprite[] = new Image[maxsprite+1];
	Random ranObj = new Random();
	/**
	 * Size of the back buffer in pixels; camera limits, overlay positions and the loading bar are
	 * all placed from these two values.
	 */
	int vieww = 180;
	int viewh = 210;
	int testx = 0; 
	int testy = 0;
    int ticks = 0;
    /**
     * Each timeN counter cycles through 1..N, advancing once per paint, and code schedules work by
     * testing one value: time10 == 1 holds on one tick in every ten.
     */
    int time200 = 0; 
    int time100 = 0;
    int time50 = 0;
    int time40 = 0;
    int time30 = 0;
    int time20 = 0; 
    int time10 = 0; 
    int time8 = 0; 
    int time12 = 0; 
    int time5 = 0;
    int time2 = 0;
    int mousex; 
    int mousey; 
    /**
     * Overlay timers: 0 is off, setting 1 starts the overlay, and paint counts it up each tick and
     * fires its effects at fixed counts. showfadein instead counts down from 20.
     */
    int showstageclear = 0;
    int showready = 0;
    int showdie = 0;
    int showfadeout = 0;
    int showfadein = 0;
    int showgameover = 0;
    int showcongratulations = 0;
    int showtimeover = 0;
    int showtitle = 0;
    int titlex = 0;
    int stage = 0; 
    int lives = 0; 
    /**
     * Camera position in level pixels is scrx, scry; scrx1..scrx4 are offsets of repeating
     * background strips, each kept within one tile width.
     */
    int scrx; 
    int scrx1; 
    int scrx2; 
    int scrx3; 
    int scrx4; 
    int scry; 
    /**
     * Action codes grouped by range: 0 is dead and frees the slot; below 100 only GIRL1 (player
     * control) has a handler, so DUMMY, TREE and CONTROL men just stand; 101 and 102 are waits
     * checked every fifth tick; 201..209 are timed moves run in paint; from 301 are enemy walkers,
     * of which paint sends GIRL2, SOLDIER1 and the four bosses to DoAIWalk.
     */
    int DEAD = 0; 
    int GIRL1 = 1; 
    int DUMMY = 2; 
    int TREE = 3; 
    int CONTROL = 4; 
    int DROP = 201; 
    int SLASH1 = 202; 
    int SPLASH = 203; 
    int JUMP = 204; 
    int RUNNINGSTAB = 205; 
    int STAB = 206; 
    int STUN = 207; 
    int PK = 208; 
    int BARGE = 209; 
    int GIRL2 = 301; 
    int SOLDIER1 = 302; 
    int BOSS1 = 303; 
    int BOSS2 = 304; 
    int BOSS3 = 305; 
    int BOSS4 = 306; 
    int RUNNINGATTACK = 307; 
    int JUMPATTACK = 308; 
    int SHORTATTACK = 309; 
    int WAIT = 101; 
    int BOSSWAIT = 102; 
    /**
     * Script call number inside GetStory: each PutImage and NewMan call takes the next value
     * whether or not it places anything.
     */
    int usedid; 
    int story; 
    int waitx; 
    int scrollspeedx; 
    int backupscrx; 
    int scrmx; 
    int score; 
    int ailevel; 
    /**
     * Set to 1 once the camera reaches the right border; the stage clears only while this is set
     * and no spawned boss has life left.
     */
    int endofstage; 
    int maxid; 
    /**
     * Scroll stop for the current section: paint holds scrx at this value until no active enemy
     * remains.
     */
    int sectionx; 
    int tapleft; 
    int tapright; 
    int combotimer; 
    /**
     * Cell size of the height map: a map value v is a floor at height v*10, and a pixel position
     * (x, y) reads cell (x/10, y/10).
     */
    int gridx = 10; 
    int gridy = 10; 
    int shiftx;
    int shifty;
    /**
     * Slot of the player's man; stays 0 until a GIRL1 spawn succeeds, so man[0] stands in before
     * that.
     */
    int myman = 0; 
    int walkanim; 
    int borderleft; 
    int bordertop; 
    int borderright; 
    int borderbottom; 
    /**
     * Level origin offset: stage scripts give positions relative to it, and GetStory adds it
     * through shiftx and shifty.
     */
    int arealeft = 50; 
    int areatop = 50; 
    int arearight = arealeft+1000; 
    int areabottom = areatop+260; 
    int areaw = arearight-arealeft; 
    int areah = areabottom-areatop; 
    int maxmen = 30; 
    int usedmen = 0; 
    /**
     * One flag per script call number, set to 1 once that call has placed its object so a repeated
     * GetStory does not place it twice; KillMan clears it again.
     */
    int maxlist = 1000; 
    /**
     * Only three hit boxes can be pending at once; NewCol hands out slots 1..3 in turn.
     */
    int maxcol = 3; 
    int nextcol; 
    Col col[] = new Col[maxcol+1];  
    byte list[]  = new byte[maxlist+1];
    Thing man[]  = new Thing[maxmen+1];
    int maxdrawlist = 150; 
    int useddrawlist = 0; 
    Thing drawlist[]  = new Thing[maxdrawlist+1];
    /**
     * Height map of 151 by 51 cells of 10 pixels. -100 is a wall, since its floor of -1000 is
     * above any man and movement into it is undone; 0 or below is a walkable floor at v*10; a
     * positive value is a pit or water that a man drops into and splashes.
     */
    byte bit[][] = new byte[151][51]; 
    /**
     * Digit images 0..9, with index 10 holding the score label.
     */
    Image numsprite[] = new Image[12];
    short loadbarw = 0;
    short loadstage = 0;
    
    /**
     * Set by the last loading stage; until then paint only advances the loading bar.
     */
    boolean  imageReady = false;
    
    /**
     * Off-screen frame buffer: all drawing goes here and paint copies it to the screen once per
     * tick.
     */
    Image backImage;
    Graphics gBackSurface;
    
    RollerLogic m_Logic;
    Display m_Display;
    private TonePlayer tp;
	
	/**
	 * Only keeps the logic object; arrays, the back buffer and the sound player are made on the
	 * first paint tick, so code touching man, col or drawlist needs paint to have run once.
	 */
	RollerCanvas(RollerLogic l) {
		super();
		m_Logic = l;
	}

    /**
     * Per-tick brain of an enemy walker: picks an approach side, walks toward a point beside the
     * player at up to mx by my pixels per tick, handles pit edges and ledges, and may start a
     * barge or slash. Higher ailevel adds one to each speed, and level 3 one more to my. It only
     * sets mx, my, dirx, imageno and the action; paint applies the movement at the start of the
     * next tick.
     */
    void DoAIWalk(Thing m, int mx, int my) {
        int attack = 0;
        int rangey = 5;
        if (ailevel > 1) {mx++; my++;}
        if (ailevel > 2) {my++;}
        
        int b = 0;
        int t = myman;
        
        m.frames++;
        // Spreads attackers over both sides: left and right count active men already approaching
        // from each side, the enemy's own side loses 0..3 from its count, and it takes the left
        // (aidirx -1) unless more are on the left. Example: enemy left of the player, two others
        // on the left, one on the right, roll 2: left 0, right 1, so it takes the left.
        if (m.frames == 1) {
            int left = 0;
            int right = 0;
            if (m.x < man[t].x) {
                left -= GetRandomNo(4);
            } else {
                right -= GetRandomNo(4);
            }
            for (int i = 1; i <= usedmen; i++) {
                if (man[i].action > 0) {
                    if (man[i].aidirx < 0) { left++; }
                    if (man[i].aidirx > 0) { right++; }
                }
            }
            m.aidirx = -1;
            if (left > right) {
                m.aidirx = 1;
            }
        }
    
    
        // The walk target is chosen again only once every 20 ticks. The target is 80 pixels from
        // the player on the chosen approach side, plus 0 to 29 pixels of jitter. The y target is
        // within 20 pixels either way.
        if (time20 == 1) {
            m.walktox = man[t].x+ m.aidirx*80+GetRandomNo(30);
            m.walktoy = man[t].y-20+GetRandomNo(40);
        }
    
        // A floor lower than the man's feet means the last step crossed a pit edge. When that
        // floor is below ground level the step is undone one axis at a time, x first, and the y
        // test reads the cell at the corrected x.
        if (bit[m.x/gridx][m.y/gridy]*gridy > m.z) {
            if (bit[m.x/gridx][m.y/gridy]*gridy > 0) { m.x -= m.mx; m.mx = 0; }
            if (bit[m.x/gridx][m.y/gridy]*gridy > 0) { m.y -= m.my; m.my = 0; }
        }
    
        // Still standing over a lower floor, such as after stepping off a ledge, so the man falls.
        if (bit[m.x/gridx][m.y/gridy]*gridy > m.z) {
            System.out.println("floor="+bit[m.x/gridx][m.y/gridy]+" m.z="+m.z);
            InitAction(m, DROP);
            return;
        }
    
        // This looks one step ahead. When the floor there is higher than the enemy but by less
        // than 50, the enemy jumps up to it, and a vertical speed above 1 is halved during the
        // jump. A speed of 1 stays 1, so the enemy still moves across the lanes onto the ledge.
        b = bit[(m.x+m.mx)/gridx][(m.y+m.my)/gridy]*gridy;
        if (b < m.z && b > m.z-50) {
            InitAction(m, JUMP);
            if (my > 1) {my = my/2;}
        }
    
    
        // An unchanged position since the last tick means the path is blocked, so the y target
        // moves 20 pixels down, or up during the second half of each 20-tick cycle.
        if (m.x == m.backupx && m.y == m.backupy) {
            m.walktoy = m.y+20;
            if (time20 > 10) {
                m.walktoy = m.y-20;
            }
        }
        m.backupx = m.x;
        m.backupy = m.y;
    
        // Movement restarts from zero each tick and is set only on an axis where the target is
        // more than one step away, which keeps the walker from jittering around it. Example: x
        // 100, step 3, target 102: 103 < 102 and 97 > 102 both fail, so mx stays 0.
        m.mx = 0;
        m.my = 0;
        m.dirx = 1;
        if (m.x > man[t].x) {m.dirx = -1;}
    
        if (m.x+mx < m.walktox) { m.mx = mx; }
        if (m.x-mx > m.walktox) { m.mx = -mx; }
        if (m.y+my < m.walktoy) { m.my = my; }
        if (m.y-my > m.walktoy) { m.my = -my; }
        
        if (m.mx != 0 || m.my != 0) {m.imageno = m.skin+walkanim;}
    
        // Attack attempts happen one tick in five at level 1, two in five at level 2 and every
        // tick at level 3, and never while the player is knocked down in PK.
        if  (ailevel == 1 && time5 == 1) {attack = 1;}
        if  (ailevel == 2 && (time5 == 1 || time5 == 3)) {attack = 1;}
        if  (ailevel == 3) {attack = 1;}
    
        if (attack > 0 && man[myman].action != PK) {
    
    
            // A 15% chance of a barge when the player is within 4 pixels in y and inside rangex
            // across. BOSS3 gets rangex 0, and because both comparisons are strict no x passes, so
            // BOSS3 does not barge.
            if (GetRandomNo(100) < 15) {
                int rangex = 150;
                if (m.backupaction >= BOSS1) { rangex = 100; }
                if (m.backupaction == BOSS3) { rangex = 0; }
                if (m.x+rangex > man[t].x && m.x-rangex < man[t].x) {
                if (m.y+rangey > man[t].y && m.y-rangey < man[t].y) {
                    InitAction(m, BARGE);
                    // Lowering frames below zero delays the move: frames count up from there, so
                    // the charge and the hit come that many ticks later. Ordinary enemies at level
                    // 1 wait 6 to 8 extra ticks 70% of the time; at level 2, 3 to 5 ticks half the
                    // time.
                    if (ailevel == 1 && m.backupaction < BOSS1) {
                        if (GetRandomNo(10) < 7) {m.frames = m.frames-(6+GetRandomNo(3));}
                    }
                    if (ailevel == 2 && m.backupaction < BOSS1) {
                        if (GetRandomNo(10) < 5) {m.frames = m.frames-(3+GetRandomNo(3));}
                    }
                }}
            }
    
            // The slash check comes after the barge check, and when the player is inside this
            // closer range it replaces a barge started this tick, since InitAction resets the
            // action and frames.
            int rangex = 50;
            if (m.backupaction >= BOSS1) { rangex = 60; }
            if (m.backupaction == BOSS3) { rangex = 80; }
    
            if (m.x+rangex > man[t].x && m.x-rangex < man[t].x) {
            if (m.y+rangey > man[t].y && m.y-rangey < man[t].y) {
                InitAction(m, SLASH1);
                // Slash delays: at level 1 ordinary enemies wait 7 to 9 ticks 80% of the time, at
                // level 2 they wait 4 to 6 ticks 70% of the time; BOSS1 always waits 2 ticks and
                // other bosses none.
                if (ailevel == 1 && m.backupaction < BOSS1) {
                    if (GetRandomNo(10) < 8) {m.frames = m.frames-(7+GetRandomNo(3));}
                }
                if (ailevel == 2 && m.backupaction < BOSS1) {
                    if (GetRandomNo(10) < 7) {m.frames = m.frames-(4+GetRandomNo(3));}
                }
                if (m.backupaction == BOSS1) m.frames = m.frames-2;
            }}
    
        }
    }
    
    
    /**
     * Loads one group of images per call and then advances loadstage, so paint spreads loading
     * over ten ticks and redraws the bar between groups. The slots filled here are what skins and
     * fixed image numbers elsewhere refer to: 21..42 backgrounds, 51..55 stage names, 101..109 and
     * 121..129 the two girl sets, 131..137 the SOLDIER1 set, 141..177 the boss sets. LoadImage
     * stores null for an unreadable file; any other exception skips the increment, so the same
     * stage runs again next call.
     */
    public synchronized void loadImage()
    {
        try {
        switch (loadstage)
        {
        case 0:
            sprite[0] = LoadImage("/blank.png");
                
            sprite[1] = LoadImage("/title.png");
            sprite[2] = LoadImage("/title2.png");
            
            sprite[11] = LoadImage("/ready.png");
            
            break;
        case 1:
            sprite[12] = LoadImage("/gameover.png");
            sprite[13] = LoadImage("/stageclear.png");
            
            sprite[16] = LoadImage("/congratulations.png");
            break;
        case 2:
            for (int i = 0; i <= 9; i++) {
                numsprite[i] = LoadImage("/num"+i+".png");
            }
            numsprite[10] = LoadImage("/score.png");
            break;
        case 3:
            // back1..back22 land in slots 21..42; paint draws slots 23, 24, 28, 33, 41 and 42
            // directly as repeating strips and title art.
            for (int i = 1; i <= 10; i++) {
                sprite[20+i] = LoadImage("/back"+i+".png");
            }
            for (int i = 11; i <= 19; i++) {
                sprite[20+i] = LoadImage("/back"+i+".png");
            }
            break;
        case 4:
            for (int i = 21; i <= 22; i++) {
                sprite[20+i] = LoadImage("/back"+i+".png");
            }
            for (int i = 1; i <= 5; i++) {
                sprite[50+i] = LoadImage("/area"+i+".png");
            }
            break;
        case 5:
            for (int i = 1; i <= 9; i++) {
                sprite[100+i] = LoadImage("/a"+i+".png");
            }
            for (int i = 1; i <= 9; i++) {
                sprite[120+i] = LoadImage("/a"+i+".png");
            }
            break;
        case 6:
            for (int i = 1; i <= 7; i++) {
                sprite[130+i] = LoadImage("/c"+i+".png");
            }
            for (int i = 1; i <= 7; i++) {
                sprite[140+i] = LoadImage("/e"+i+".png");
            }
            break;
        case 7:
            for (int i = 1; i <= 7; i++) {
                sprite[150+i] = LoadImage("/e"+i+".png");
            }
            for (int i = 1; i <= 8; i++) {
                sprite[160+i] = LoadImage("/e"+i+".png");
            }
            break;
        case 8:
            for (int i = 1; i <= 7; i++) {
                sprite[170+i] = LoadImage("/e"+i+".png");
            }
            break;
        case 9:
            imageReady = true;
                        
            break;
        }
        loadstage++;
        }
        catch (Exception e)
        {
            System.out.println("error in load images");
        }
    }
    
    /**
     * Returns 0..iMaxValue-1: the remainder of a random int keeps that int's sign, so its
     * magnitude is taken. Example: nextInt -7 with max 4 gives -7 % 4 = -3, returned as 3. A zero
     * argument throws ArithmeticException from the remainder.
     */
    public int GetRandomNo(int iMaxValue) {
        int iVal = ranObj.nextInt() % iMaxValue;
        
        if (iVal < 0)
            iVal = iVal * -1;
        
        return iVal;
    }
    
    /**
     * Fills a w by h block of map cells from cell (x, y) with height code z; callers pass cell
     * coordinates already divided by gridx and gridy. A negative y is moved to row 0 with h kept,
     * so the block shifts down rather than shrinking.
     */
    void PaintMap(int x, int y, int w, int h, int z) {
        if (y < 0) y=0;
        for (int a = x; a <= x-1+w; a++) {
            for (int b = y; b <= y-1+h; b++) {
                bit[a][b] = (byte)z;
            }
        }
    }
    
    /**
     * Counts living team-2 men that have left WAIT, so enemies still waiting further right do not
     * keep the scroll stop in place.
     */
    int EnemyCount() {
        int enemies = 0;
        for (int m = 1; m <= usedmen; m++) {
            if (man[m].team == 2 && man[m].life > 0) {
                if (man[m].action != WAIT) {
                    enemies++;
                }
            }
        }
        return enemies;
    }
    
    /**
     * Clears the stage when no boss in the man slots, identified by spawn type in backupaction,
     * has life left and endofstage is set; bosses not yet spawned do not count, and one with life
     * 0 counts as dead even while still falling. showstageclear is set before DoBomb is called, so
     * this fires once per stage.
     */
    void CheckBossDie() {
        
        if (showstageclear < 1) {
        
            int bosses = 0;
            for (int m = 1; m <= usedmen; m++) {
                if (man[m].backupaction == BOSS1 && man[m].life > 0) { bosses++; }
                if (man[m].backupaction == BOSS2 && man[m].life > 0) { bosses++; }
                if (man[m].backupaction == BOSS3 && man[m].life > 0) { bosses++; }
                if (man[m].backupaction == BOSS4 && man[m].life > 0) { bosses++; }
            }
            
            if (bosses < 1 && endofstage > 0) {
                showstageclear = 1;
                DoBomb();
            }
        }
    }
    
    /**
     * Knocks every active team-2 man down with no life left and moves it to team 0, so later hit
     * boxes skip it and EnemyCount no longer counts it. The call back to CheckBossDie ends there,
     * because CheckBossDie sets showstageclear before calling DoBomb.
     */
    void DoBomb() {
        for (int m = 1; m <= usedmen; m++) {
            if (man[m].team == 2 && man[m].action > 0) {
                man[m].life = 0;
                InitAction(man[m], PK);
                man[m].team = 0;
            }
        }
        if (showstageclear < 1) {
            CheckBossDie();
        }
    }
    
    int NewCol(int x, int y, int z, int team) {
        // Default box: 20 pixels either way across, 10 in y and in height.
        return NewCol(x, y, z, 20, 10, 10, team);
    }
    
    /**
     * Takes the next hit-box slot in turn (1, 2, 3, 1, ...) and fills it with pow 10 and pow2 40,
     * which callers may raise afterwards. Boxes last only until the next DoCol, so a fourth box
     * made in one tick overwrites the first.
     */
    int NewCol(int x, int y, int z, int rangex, int rangey, int rangez, int team) {
        int c = ++nextcol;
        if (nextcol > maxcol) {nextcol = 1; c = 1;}
    
        col[c].team = team;
        col[c].x = x;
        col[c].y = y;
        col[c].z = z;
        col[c].rangex = rangex;
        col[c].rangey = rangey;
        col[c].rangez = rangez;
        col[c].pow = 10;
        col[c].pow2 = 40;
        return c;
    }
    
    /**
     * Applies every pending box to every man of the opposing team (team 1 boxes hit team 2 and the
     * reverse), then frees the slot. A hit needs x within rangex+20 of the box, y strictly within
     * rangey and the man's 50-pixel body, z-50 to z, overlapping the box's height range. Example:
     * the default slash's pow2 40 takes a full meter of 100 to 60, then 20, and the third hit to
     * -20, which knocks the man down.
     */
    void DoCol() {
        int w = 20;
        int h = 50;
        for (int c = 1; c <= maxcol; c++) {
            for (int m = 1; m <= usedmen; m++) {
                if (col[c].team == 3-man[m].team && col[c].x+col[c].rangex > man[m].x-w && col[c].x-col[c].rangex < man[m].x+w) {
                    if (col[c].y+col[c].rangey > man[m].y && col[c].y-col[c].rangey < man[m].y) {
                        if (col[c].z+col[c].rangez > man[m].z-h && col[c].z-col[c].rangez < man[m].z) {
                            // WAIT and PK keep invtimer raised, so men in those states are
                            // skipped. The hit turns the man to face the box, and STUN's knockback
                            // then pushes him away from it.
                            if (man[m].invtimer < 1) {
                                man[m].life2 -= col[c].pow2;
                                man[m].life -= col[c].pow;
                                if (man[m].life < 0) {man[m].life = 0;}
                                InitAction(man[m], STUN);
                                tp.playSound1();
                                if (man[m].x < col[c].x) {man[m].dirx = 1;}
                                if (man[m].x > col[c].x) {man[m].dirx = -1;}
                            }
                        }
                    }
                }
            }
            col[c].team = 0;
        }
    }
    
    /**
     * Starts stage s from scratch: borders and camera to the left edge, AI level 1 for stage 1, 2
     * for stages 2 and 3, 3 beyond, every overlay off except the fade-in and ready sign, and every
     * man, scenery entry and spawn flag cleared.
     */
    void InitStage(int s) {
        borderleft = arealeft;
        bordertop = areatop;
        borderright = 1000;
        borderbottom = 1000;
        scrollspeedx = 0;
        
        scrx = borderleft;
    
        stage = s;
        ailevel = 1;
        if (stage > 1) {ailevel = 2;}
        if (stage > 3) {ailevel = 3;}
    
        showtitle = 0;
        showcongratulations = 0;
        showgameover = 0;
        showtimeover = 0;
        showstageclear = 0;
        showfadeout = 0;
        showfadein = 20;
        showready = 1;
        
        usedmen = 0;	// reset these 2 before NewMan() is called from GetStory()
        useddrawlist = 0;
        for (int m = 1; m <= maxmen; m++) {KillMan(man[m]);}
        for (int i = 1; i <= maxdrawlist; i++) {KillMan(drawlist[i]);}
        for (int i = 1; i <= maxlist; i++) {list[i] = 0;}
    
        // The whole map starts as wall, so men can stand only where a script image or PaintMap
        // lays a floor.
        PaintMap(0, 0, 150, 50, -100);
        
        myman = 0;
        endofstage = 0;
        GetStory(1);
    }
    
    /**
     * Builds or extends the stage around the camera by replaying the whole script for the stage.
     * Each PutImage and NewMan call takes the next usedid, and list[usedid] makes calls already
     * placed do nothing, so only objects that have come into range appear. This depends on the
     * calls keeping the same order: inserting or removing one shifts every later id. shiftx and
     * shifty add the area offset while the script runs and are zeroed at the end.
     */
    void GetStory(int s) {
        shiftx = arealeft;
        shifty = areatop;
        
        story = s;
        usedid = 0;
        int m, a;
        int i;
    
        // Men more than 200 pixels behind the camera are removed, freeing their slots and spawn
        // flags.
        for (m = 1; m <= usedmen; m++) {
            if (man[m].x < scrx-200) {
                KillMan(man[m]);
            }
        }
    
        
        // All scenery is removed, and because KillMan clears its list flags the script below
        // places it again, limited to calls whose x is at least borderleft-200.
        for (i = 1; i <= useddrawlist; i++) {
            KillMan(drawlist[i]);
        }
        useddrawlist = 0;
    
    
    
        // The left border moves up to the camera at each step, so the view cannot scroll back; the
        // next GetStory fires once the camera passes 150 pixels further right, and the scroll stop
        // starts at that same point.
        borderleft = scrx;
        waitx = scrx+150;
        sectionx = waitx;
    
        System.out.println("getstory");
    
       // A script is a fixed sequence: PutImage(x, y, [z,] image) places scenery and its floor,
       // NewMan(x, y, z, type, skin) places a character, and border assignments are interleaved
       // among them.
       if (stage == 1) {
            PutImage(480,140,26);
            PutImage(720,140,26);
            PutImage(809,38,28);
            PutImage(800,140,26);
            PutImage(640,140,26);
            PutImage(560,140,26);
            PutImage(0,140,26);
            PutImage(80,140,26);
            PutImage(160,140,26);
            PutImage(240,140,26);
            PutImage(320,140,26);
            PutImage(400,140,26);
            PutImage(186,12,28);
            PutImage(130,120,-20,31);
            PutImage(458,3,28);
            PutImage(360,120,-20,31);
            PutImage(300,100,-40,33);
            NewMan(10,160,0,DUMMY,28);
            NewMan(111,202,0,DUMMY,28);
            NewMan(306,187,0,DUMMY,28);
            PutImage(560,5,28);
            PutImage(705,7,28);
            PutImage(550,120,-20,31);
            PutImage(460,80,-40,31);
            PutImage(875,5,28);
            PutImage(880,140,26);
            borderright = shiftx+960;
            // Only a successful spawn sets myman; on later GetStory calls this call returns 0, so
            // the player keeps his slot.
            a = NewMan(50,160,0,GIRL1,101);if (a > 0) {myman = a;}
            NewMan(378,208,0,GIRL2,121);
            NewMan(200,153,-20,SOLDIER1,131);
            NewMan(170,203,0,SOLDIER1,131);
            NewMan(495,173,-20,SOLDIER1,131);
            NewMan(560,113,-40,SOLDIER1,131);
            NewMan(640,160,-20,SOLDIER1,131);
            NewMan(680,213,0,GIRL2,121);
            NewMan(790,173,0,SOLDIER1,131);
        borderbottom = shifty+220;
            NewMan(720,196,0,DUMMY,28);
            PutImage(890,30,-80,33);
            NewMan(848,203,0,DUMMY,28);
            NewMan(508,223,0,DUMMY,28);
            NewMan(353,118,-40,GIRL2,121);
            NewMan(919,42,-80,BOSS1,151);
            NewMan(951,51,-80,BOSS1,151);
            NewMan(925,54,-80,SOLDIER1,131);
        }
        // end level/story 1
    
    
    
    
        // story 2
        if (stage == 2) {
            // Map value 2 marks water, a floor 20 pixels below ground, so a man walking onto it
            // drops and then splashes.
            PaintMap((680+shiftx)/gridx,(240+shifty)/gridy,40,10,2);
            PaintMap((680+shiftx)/gridx,(180+shifty)/gridy,40,10,2);
            PaintMap((400+shiftx)/gridx,(240+shifty)/gridy,40,10,2);
    
            PutImage(103,96,28);
            PaintMap((0+shiftx)/gridx,(220+shifty)/gridy,40,10,2);
    
            PutImage(183,136,28);
    
            PutImage(0,220,0,33);
            PutImage(40,200,-20,33);
            PutImage(220,220,0,31);
            PutImage(100,180,-40,33);

            PutImage(400,220,0,31);
            PutImage(300,110,0,32);
            PutImage(420,110,0,32);
            PutImage(640,130,-20,31);
            PutImage(540,190,-20,31);
            PutImage(830,130,-20,31);
            PutImage(730,190,-20,31);
            PutImage(650,20,-20,32);
            PutImage(750,50,-20,32);
            NewMan(268,265,0,DUMMY,28);

            NewMan(596,240,-20,DUMMY,28);
            NewMan(551,211,-20,DUMMY,28);
            NewMan(664,201,-20,DUMMY,28);
            NewMan(906,154,0,DUMMY,28);
    
            borderright = shiftx+980;
            NewMan(510,276,0,GIRL2,121);
            NewMan(290,250,0,SOLDIER1,131);
            NewMan(890,206,-20,GIRL2,121);
            NewMan(730,190,-20,GIRL2,121);
            NewMan(780,216,-20,GIRL2,121);
            NewMan(580,230,-20,SOLDIER1,131);
    
    
            a = NewMan(75,216,-20,GIRL1,101);if (a > 0) {myman = a;}
    
    
        borderbottom = shifty+320;
            NewMan(940,156,-20,BOSS2,141);
        }
        // end story 2
    
    
        // story 3
        if (stage == 3) {
            // Stage 3 scrolls itself one pixel per tick, and the camera stops following the player
            // across while scrollspeedx is not 0.
            scrollspeedx = 1;
    
            PaintMap((1010+shiftx)/gridx,(230+shifty)/gridy,40,10,2);
            PaintMap((800+shiftx)/gridx,(230+shifty)/gridy,40,10,2);
            PaintMap((0+shiftx)/gridx,(230+shifty)/gridy,40,10,2);
            PutImage(60,230,25);
            PaintMap((400+shiftx)/gridx,(230+shifty)/gridy,40,10,2);
            PutImage(430,230,25);
    
            PutImage(0,230,25);
            PutImage(370,230,25);
            PutImage(270,230,25);
            PutImage(210,230,25);
            PutImage(150,230,25);
    
            PutImage(240,260,25);
            PutImage(180,260,25);
    
            PutImage(980,230,25);
            PutImage(920,230,25);
    
            PutImage(1100,230,25);
            PutImage(1040,230,25);
    
            PutImage(1220,230,25);
            PutImage(1160,230,25);
            PutImage(1090,260,25);
            PutImage(1030,260,25);
            PutImage(970,260,25);
            PutImage(1210,260,25);
            PutImage(1150,260,25);
    
            borderright = shiftx+1300;
            NewMan(460,252,0,SOLDIER1,131);
    
            NewMan(206,243,0,SOLDIER1,131);
    
            NewMan(250,275,0,GIRL2,121);
            NewMan(820,240,0,BOSS1,151);
    
            a = NewMan(50,248,0,GIRL1,101);if (a > 0) {myman = a;}
    
        borderbottom = shifty+320;
            PutImage(1340,220,25);
            PutImage(1280,230,25);
            PutImage(1330,250,25);
            PutImage(1270,260,25);
    
            PutImage(590,230,25);
            PutImage(530,230,25);
            PutImage(650,230,25);
            PutImage(580,260,25);
            PutImage(640,260,25);
            NewMan(630,253,0,SOLDIER1,131);
    
            NewMan(680,280,0,SOLDIER1,131);
            NewMan(1257,250,0,BOSS3,161);
            NewMan(1171,258,0,SOLDIER1,131);
    
            NewMan(1213,276,0,GIRL2,121);
            NewMan(1273,276,0,GIRL2,121);
    
    
            PutImage(860,230,25);
            PutImage(800,230,25);
            PutImage(740,230,25);
    
            NewMan(910,250,0,BOSS1,151);
        }
        // end story 3
    
    
        // story 4
        
        if (stage == 4) {
            // Stage 4 climbs: negative y places scenery above the start, bordertop is raised 170
            // pixels above the area top so the camera can follow, and platforms and men step up to
            // z -160.
            PutImage(620,-180,21);
            PutImage(800,-180,27);
            PutImage(880,-180,27);
            PutImage(800,-190,22);
            PutImage(940,-189,22);
            PutImage(800,-100,27);
            PutImage(880,-100,27);
            borderbottom = shifty+170;
            PaintMap((0+shiftx)/gridx,(130+shifty)/gridy,40,10,2);
            PaintMap((590+shiftx)/gridx,(130+shifty)/gridy,40,10,2);
            PutImage(0,130,0,31);
            PutImage(220,4,28);
            PutImage(416,-28,28);
            PutImage(620,-100,21);
            PutImage(620,-140,21);
            PutImage(620,-25,21);	
            PutImage(620,-65,21);
            PutImage(590,-20,22);
            PutImage(590,-140,22);
            PutImage(590,-100,22);
            PutImage(590,-60,22);
            PutImage(620,90,21);
            PutImage(590,100,22);
            PaintMap((400+shiftx)/gridx,(130+shifty)/gridy,40,10,2);
            PutImage(620,50,21);
            PutImage(590,60,22);
            PutImage(590,20,22);
            PutImage(705,-117,28);
            PutImage(800,10,27);
            PutImage(880,10,27);
            PutImage(850,-160,30);
            PutImage(800,-151,22);
            PutImage(800,-111,22);
            PutImage(940,-150,22);
            PutImage(940,-110,22);
            NewMan(109,149,0,DUMMY,28);
            NewMan(29,159,0,DUMMY,28);
            bordertop = shifty-170; 
            a = NewMan(60,160,0,GIRL1,101); 
            if (a > 0) {myman = a;}
            bordertop = shifty-170; 
            PutImage(590,-180,22);
            PutImage(170,110,-20,33);
            PutImage(230,90,-40,33);
            PutImage(370,70,-60,33);
            PutImage(430,50,-80,33);
            PutImage(290,70,-60,33);
            PutImage(490,30,-100,33);
            PutImage(610,10,-120,33);
            PutImage(670,-10,-140,33);
            PutImage(730,-30,-160,33);
            PutImage(810,-30,-160,33);
            PutImage(800,-70,22);
            PutImage(890,-30,-160,33);
            PutImage(940,-70,22);
            NewMan(918,-20,-160,BOSS3,161);
            NewMan(868,-20,-160,BOSS3,161);
            NewMan(790,-14,-160,BOSS2,141);
            NewMan(520,56,-100,BOSS2,141);
            NewMan(380,86,-60,BOSS2,141);
            NewMan(194,126,-20,BOSS2,141);
            NewMan(650,23,-120,SOLDIER1,131);
            NewMan(755,-7,-160,SOLDIER1,131);
            borderright = shiftx+970; 
        }
        // end story 4
     
    
        // start story 5
        if (stage == 5) {
            // Stage 5 is one closed room: borderleft, borderright and bordertop are pulled in
            // around it, and it holds all four boss types at once.
            PutImage(30,0,27);
            PutImage(110,0,27);
            PutImage(190,0,27);
            PutImage(270,0,27);
            PutImage(30,80,27);
            PutImage(110,80,27);
            PutImage(190,80,27);
            PutImage(270,80,27);
            PutImage(30,140,34);
            PutImage(110,140,34);
            PutImage(190,140,34);
            PutImage(270,140,34);
            PutImage(20,180,0,33);
            PutImage(100,180,0,33);
            PutImage(180,180,0,33);
            PutImage(260,180,0,33);
            PutImage(350,0,27);
            PutImage(350,80,27);
            PutImage(350,140,34);
            PutImage(340,180,0,33);
            PutImage(70,20,21);
            PutImage(70,60,21);
            PutImage(70,100,21);
            PutImage(50,0,21);
            PutImage(50,40,21);
            PutImage(50,80,21);
            PutImage(50,120,21);
            PutImage(30,20,22);
            PutImage(30,60,22);
            PutImage(30,100,22);
            PutImage(30,140,22);
            borderleft = shiftx+20;
            PutImage(0,40,22);
            PutImage(0,80,22);
            PutImage(0,120,22);
            PutImage(0,160,22);
            PutImage(330,20,21);
            PutImage(330,60,21);
            PutImage(330,100,21);
            PutImage(350,0,21);
            PutImage(350,40,21);
            PutImage(350,80,21);
            PutImage(350,120,21);
            PutImage(370,20,22);
            PutImage(370,60,22);
            PutImage(370,100,22);
            PutImage(370,140,22);
            PutImage(400,40,22);
            PutImage(400,80,22);
            PutImage(400,120,22);
            PutImage(400,160,22);
            borderright = shiftx+420;
            PutImage(400,0,22);
            PutImage(0,0,22);
            PutImage(250,100,21);
            PutImage(250,60,22);
            PutImage(250,20,21);
            PutImage(150,100,21);
            PutImage(150,60,22);
            PutImage(150,20,21);
            PutImage(180,20,30);
            bordertop = shifty+30; 
            NewMan(370,190,0,BOSS4,171);
            NewMan(256,149,0,BOSS3,161);
            NewMan(318,164,0,BOSS1,151);
            NewMan(280,186,0,BOSS2,141);
            NewMan(300,196,0,BOSS2,141);
            NewMan(230,166,0,BOSS2,141);
            NewMan(343,200,0,GIRL2,121);
            a = NewMan(85,196,0,GIRL1,101); if (a > 0) {myman = a;}
            borderbottom = shifty+230; 
        }
        // end story 5
    
    
    
        for (i = 1; i <= useddrawlist; i++) {
            if (drawlist[i].x < borderleft-200 || drawlist[i].x > scrx+400) {KillMan(drawlist[i]);}
        }
    
        // The area offset applies only while a script runs.
        shiftx = 0;
        shifty = 0;
    }
    
    /**
     * Places one scenery sprite in the first free drawlist entry and paints the floor or wall it
     * stands for. The map block sits at y-z while the sprite is stored at y, matching NewMan
     * lowering a raised man's y by -z, so a man at height z reads the floor laid for it. Example:
     * PutImage(130, 120, -20, 31) with offset 50 paints from cell (18, 19) with code -2, a floor
     * at -20, and stores the sprite at (180, 170). Returns the entry, or 0 if already placed or
     * too far left.
     */
    int PutImage(int x, int y, int z, int imageno) {
        usedid++;
        if  (list[usedid] <= 0 && x >= borderleft-200) {
            x += shiftx;
            y += shifty-z;
        
            int X = x/gridx;
            int Y = y/gridy;
            int Z = z/gridy;
        
            for (int i = 1; i <= i; i++) {
                if (drawlist[i].imageno < 1) {
                    list[usedid] = 1;
        
                    drawlist[i].id = usedid;
        
                    drawlist[i].x = x;
                    drawlist[i].y = y+z;
        
                    drawlist[i].imageno = imageno;
                    drawlist[i].skin = imageno;
        
                    // The image number decides the shape: 25, 26, 31, 33 and 34 lay floors at the
                    // given height, with 31 as three stacked blocks that narrow; 30, 32, 21 and 22
                    // are walls; any other image is decoration only.
                    if (imageno == 25) {PaintMap(X,Y,6,3,Z);}
                    if (imageno == 26) {PaintMap(X,Y,8,8,Z);}
                    if (imageno == 31) {PaintMap(X,Y,19,3,Z);PaintMap(X,Y+3,16,1,Z);PaintMap(X+2,Y+4,14,2,Z);}
                    if (imageno == 33) {PaintMap(X,Y,8,3,Z);}
                    if (imageno == 34) {PaintMap(X,Y,8,5,Z);}
        
                    if (imageno == 32) {PaintMap(X,Y,12,13,-100);PaintMap(X+3,Y+13,7,1,-100);}
                    if (imageno == 30) {PaintMap(X,Y,8,13,-100);}
                    if (imageno == 21 || imageno == 22) {PaintMap(X,Y,4,5,-100);}
        
                    // useddrawlist is a high-water mark; removed entries below it keep imageno 0
                    // and are drawn as sprite 0.
                    if (i > useddrawlist) {useddrawlist = i;}
                    return i;
                }
            }
        }
        return 0;
    }
    
    int PutImage(int x, int y, int imageno) {
        return PutImage(x, y, 0, imageno);
    }
    
    void InitMovement(Thing m) {
        m.mx = 0;
        m.my = 0;
        m.mz = 0;
    }
    
    /**
     * Switches a man to a new action with frames and anim at zero and motion stopped; the action's
     * code in paint then counts frames from 1. DEAD also clears team and life, taking the man out
     * of hit tests and boss counts and freeing the slot. Skin, position and backupaction are kept,
     * which is how timed moves return to the spawn type.
     */
    void InitAction(Thing m, int action) {
        InitMovement(m);
        m.action = action;
        m.frames = 0;
    
        m.anim = 0;
        if (action == DEAD) {				
            m.team = 0;
            m.life = 0;
        }
    }
    
    /**
     * Frees a man or scenery slot: action 0 lets NewMan reuse it, imageno 0 marks a drawlist entry
     * free, and clearing list at the old id lets the script place that object again.
     */
    void KillMan(Thing m) {
        m.action = 0;
        m.imageno = 0;
        list[m.id] = 0;
        m.id = 0;
        m.team = 0;
    }
    
    /**
     * Spawns a character with its image set. A spawn at height z has its ground-plane y lowered by
     * -z, the same convention PutImage uses for floors. When the inner call returns 0, the writes
     * below land in slot 0, which the loops over man start past.
     */
    int NewMan(int x, int y, int z, int action,  int imageno) { 
        int m = NewMan(x, y, action); 
    
        man[m].imageno = imageno;
    
        man[m].skin = imageno;
        man[m].z = z;
        man[m].y -= z;
        
        return m; 
    }
    
    /**
     * Claims the next script number, then takes the first slot with action 0 for a man within 300
     * pixels of the camera, returning 0 when the number is already placed, the position is out of
     * range or all 30 slots are busy. Men start with 40 life unless raised below and a full stun
     * meter; the player faces right and team 2 faces left. Each starts in WAIT, so it stays idle
     * until paint wakes it.
     */
    int NewMan(int x, int y, int action) {	
        usedid++;
        if (list[usedid] > 0 || x < scrx-300 || x > scrx+300)
            return 0;
        
        x += shiftx;
        y += shifty;
    
        for (int m = 1; m <= maxmen; m++){
	if (man[m].action < 1) {
	    man[m].id = usedid;
	    list[usedid] = 1;
	    man[m].life = 40;
	    man[m].life2 = 100;
	    man[m].x = x;
	    man[m].y = y;
	    man[m].dirx = 0;
	    man[m].team = 0;
	    man[m].backupaction = action;
	
	    if (action == GIRL1) {
	        man[m].dirx = 1;
	        man[m].team = 1;
	        man[m].life = 300;
	        man[m].handlex = 20;
	    }
	
	    if (action == GIRL2) {man[m].team = 2; man[m].handlex = 20; }
	    if (action == SOLDIER1) {man[m].team = 2; man[m].handlex = 20; }
	
	    if (action == BOSS1) {man[m].team = 2; man[m].handlex = 20; man[m].life = 100;}
	    if (action == BOSS2) {man[m].team = 2; man[m].handlex = 20; man[m].life = 70;}
	    if (action == BOSS3) {man[m].team = 2; man[m].handlex = 20; man[m].life = 150;}
	    if (action == BOSS4) {man[m].team = 2; man[m].handlex = 20; man[m].life = 200;}
	
	    if (man[m].team == 2) {man[m].dirx = -1;}
	
	    InitAction(man[m], WAIT);
	
	    // usedmen is the highest slot used this stage; loops run up to it, and freed slots below
	    // it stay in range.
	    if (m >= usedmen) {usedmen = m;}
	    return m;
	}
        }
    
        return 0;
    }
    
    /**
     * Orders the man slots back to front by y. Each man goes into bucket (y - (scry+30)) / 2,
     * clamped to 0..90, sliding to the next free bucket when one is taken; reading the buckets
     * upward gives the order. Example: scry 100, men at y 200 and 201 both map to 35, so the
     * second takes 36. Free slots are sorted too and paint skips them.
     */
    void UpdatePriorityList() {
        byte tmplist[] = new byte[(90+maxmen+1)];
        int y;
    
        int s = scry+30;
        int spacing = 2;
        for (int i = 1; i <= maxprioritylist; i++) {
            prioritylist[i] = 0;
        }
        for (int m = 1; m <= usedmen; m++) {
            y = (man[m].y-s)/spacing;
            if (y < 0) {y = 0;}
            if (y > 90) {y = 90;}
            while (tmplist[y] > 0) { y++; }
            tmplist[y] = (byte)m;
        }
        usedprioritylist = 0;
        for (int i = 1; i < (90+maxmen); i++) {
            if (tmplist[i] > 0) {
        	usedprioritylist++;
        	if (usedprioritylist > maxprioritylist) {usedprioritylist = maxprioritylist;}
        	prioritylist[usedprioritylist] = tmplist[i];
            }
        }
    }
    
    /**
     * Pushes a man one pixel at a time along (dirx, diry) for at most gridx steps, stopping at the
     * first cell whose map value is 0 or below, that is anything but a pit.
     */
    void Fix(Thing m, int dirx, int diry) {
        for (int i = 1; i <= gridx; i++) {
            m.x += dirx; 
            m.y += diry; 
            if (bit[m.x/gridx][m.y/gridy] <= 0) {return;}
        }
    }
    
    /**
     * Returns the first scenery entry whose position falls in map cell (x, y), or 0, logging the
     * outcome either way.
     */
    int FindImage(int x, int y) {
        for (int i = 1; i <= useddrawlist; i++) {
            if (drawlist[i].x/gridx == x) {
            if (drawlist[i].y/gridy == y) {
                System.out.println("findimage="+i);
                return i;
            }}
        }
        System.out.println("image not found");
        return 0;
    }
    
    void AddScore(int add) {
        score += add;
    }
    
    /**
     * Draws the sprite unmirrored with its bottom-left corner at (x, y).
     */
    private void drawFlippedImageOld(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y-img.getHeight(), Graphics.LEFT|Graphics.TOP);
    }

	/**
	 * Draws a horizontally mirrored sprite with its bottom-right corner at (x, y) through dg,
	 * which is bound to the back buffer. paint passes x + handlex here and x - handlex on the
	 * unmirrored path, so the handle sits the same distance in from the facing edge either way.
	 */
	private void drawFlippedImage(Graphics g, Image img, int x, int y) {
		dg.drawImage(img, x, y, Graphics.BOTTOM|Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);
	}

	/**
	 * Returns to the title with a fresh game: stage 1 is built behind the title screen, with three
	 * lives and a score of 0.
	 */
	void reset() {
        InitStage(1);
        lives = 3;
        score = 0;
        showtitle = 1;
    }    

	/**
	 * One game tick per call. Tick 1 creates the shared objects and draws the logo, ticks 2..11
	 * load one image group each, and from tick 12 every call either animates the title or runs the
	 * stage: scroll control, background layers, scenery, depth-sorted men with their AI and timed
	 * moves, hit resolution, HUD and player input, then the overlay counters. Men only move here,
	 * so frame rate and game speed are the same thing.
	 */
	public void paint(Graphics g) {
		int a = 0; int c; int b;
		int x; int y; int w;
		
        ticks++;
        
        
        time2++; if (time2 > 2 ) {time2 = 1;}
        
        time5++; if (time5 > 5 ) {time5 = 1;}
        time8++; if (time8 > 8 ) {time8 = 1;}
        time10++; if (time10 > 10 ) {time10 = 1;}
        time12++; if (time12 > 12 ) {time12 = 1;}
        time20++; if (time20 > 20 ) {time20 = 1;}
        time30++; if (time30 > 30 ) {time30 = 1;}
        time40++; if (time40 > 40 ) {time40 = 1;}
        time50++; if (time50 > 50 ) {time50 = 1;}
        time100++; if (time100 > 100 ) {time100 = 1;}
        time200++; if (time200 > 200 ) {time200 = 1;}
    
        // walkanim alternates 0 and 1 every four ticks and is added to a skin to switch between
        // the first two frames while walking.
        walkanim = 0; if (time8 > 4) {walkanim = 1;}
    
        if (combotimer > 0) {combotimer--;}


        // A tick count above 1 makes sure the objects from tick 1 exist before loading begins.
        if (!imageReady && ticks > 1) {
	        loadImage();
	                                
	        gBackSurface.setColor(0x993366);
	        
	        gBackSurface.fillRect(10, viewh-30, vieww-20, 20); 
	        gBackSurface.setColor(0x034462);                                         
	        gBackSurface.fillRect(11, viewh-29, loadbarw, 18); 
	        
	        System.out.println("loadbar "+loadbarw);
	        
	        // The bar grows 15 pixels per loading tick and is capped at the 160-pixel frame width.
	        loadbarw+=15;
	        if (loadbarw > vieww-20) {loadbarw = (short)(vieww-20);}
	              
	        gBackSurface.setColor(0x000000);        
	        gBackSurface.drawString("Loading", vieww/2, viewh-10, Graphics.BOTTOM|Graphics.HCENTER);
	        
	        g.drawImage(backImage, 0, 0, Graphics.LEFT|Graphics.TOP);
	        
	        return;
	        
        } else {
	        // draw load bar
	        if (ticks <= 2) {
	        	
	            // This block only ever runs on tick 1: from tick 2 the loading branch is taken
	            // until ticks is well past 2.
	            if (ticks == 1) {
		        	tp = new TonePlayer();
		        	for (c = 0; c <= maxcol; c++) {col[c] = new Col();}
		            // Index 0 is allocated too, because myman is 0 until the player spawns and
		            // failed spawns write to man[0].
		            for (int m = 0; m <= maxmen; m++) {man[m] = new Thing();}
		            for (int i = 0; i <= maxdrawlist; i++) {drawlist[i] = new Thing();}        
		            ranObj = new Random();
		
		            // The back buffer matches the 180 by 210 view, and dg wraps its Graphics for
		            // mirrored drawing.
		            backImage = Image.createImage(vieww, viewh);
		            gBackSurface = backImage.getGraphics();
		        	dg = DirectUtils.getDirectGraphics(gBackSurface);

		            // Building the stage only fills arrays and the map, so it needs no images and
		            // can run before loading.
		            reset();
		        	sprite[10] = LoadImage("/funmobilelogo.png");
		        }
	        	gBackSurface.drawImage(sprite[10], vieww/2, viewh/2, Graphics.HCENTER|Graphics.VCENTER);
	        	
	        	gBackSurface.setColor(0x565575);
	        	gBackSurface.fillRect(10, viewh-30, vieww-20, 20); 
	        	gBackSurface.setColor(0x434342);                                         
	        	gBackSurface.fillRect(11, viewh-29, loadbarw, 18); 
	              
	       
	        	System.out.println("loadbar "+loadbarw);
	        
	        	loadbarw+=5;
	        	if (loadbarw > vieww-20) {loadbarw = (short)(vieww-20);}
	              
	        	gBackSurface.setColor(0xffffff);        
	        	gBackSurface.drawString("Loading", vieww/2, viewh-10, Graphics.BOTTOM|Graphics.HCENTER);
             
	            
	        } else {
		    if (showtitle > 0) {
		        if (showtitle == 1) {
		            showfadein = 20;
		            showready = 0;
		        }
		
		        // The title pins showtitle to 99 and the increment below brings it to 100 every
		        // tick, so this loop repeats until showtitle is raised above 100. From 101 the
		        // fade-out starts, and at 120 InitStage(1) ends the title by setting showtitle to
		        // 0.
		        if (showtitle > 0 && showtitle <= 100) {
		            showtitle = 99;
		
		            // Three layers scroll left at 1, 2 and 3 pixels per tick, each wrapping after
		            // one repeat width (90, 300, 200), so tiles drawn from the offset to the right
		            // edge always fill the screen.
		            scrx1--;if (scrx1 < -90) {scrx1+=90;}
		            scrx2-=2;if (scrx2 < -300) {scrx2+=300;}
		            scrx3-=3;if (scrx3 < -200) {scrx3+=200;}
		
		            for (x = scrx1; x <= vieww; x+= 90) {
		                gBackSurface.drawImage(sprite[42], x, 0, Graphics.LEFT|Graphics.TOP);
		            }
		
		            for (x = scrx2; x <= vieww; x+= 300) {
		                gBackSurface.drawImage(sprite[33], x+60,170, Graphics.LEFT|Graphics.TOP);
		                gBackSurface.drawImage(sprite[33], x,150, Graphics.LEFT|Graphics.TOP);
		                gBackSurface.drawImage(sprite[33], x+120,150, Graphics.LEFT|Graphics.TOP);
		                gBackSurface.drawImage(sprite[33], x+180,130, Graphics.LEFT|Graphics.TOP);
		
		                gBackSurface.drawImage(sprite[107], x,100, Graphics.LEFT|Graphics.TOP);
		
		                gBackSurface.drawImage(sprite[145], x+100,100, Graphics.LEFT|Graphics.TOP);
		
		                gBackSurface.drawImage(sprite[167], x+200,80, Graphics.LEFT|Graphics.TOP);
		            }
		
		            for (x = scrx3; x <= vieww; x+= 200) {
		                gBackSurface.drawImage(sprite[28], x,60, Graphics.LEFT|Graphics.TOP);
		                gBackSurface.drawImage(sprite[28], x+100,140, Graphics.LEFT|Graphics.TOP);
		            }
		
		            gBackSurface.setColor(0x335577);
		
		            gBackSurface.fillRect(0,viewh-18,vieww,18);
		
		            gBackSurface.drawImage(sprite[1],vieww/2-90,viewh/2-70,Graphics.LEFT|Graphics.TOP);
		
		
		            gBackSurface.drawImage(sprite[2],vieww/2-50,viewh-16,Graphics.LEFT|Graphics.TOP);
		
		        }
		
		        if (showtitle > 100) {
		            if (showtitle == 101) {showfadeout = 1;}
		            if (showtitle == 120) {InitStage(1);}
		        }
		
		        if (showtitle > 0) {showtitle++;}
		    } else {
		    	
			    // Without auto-scroll the camera may not pass the scroll stop until the stage end
			    // has been reached.
			    if (scrx > sectionx && scrollspeedx == 0 && endofstage < 1) {
			        scrx = sectionx;
			    }
			
			    // Passing waitx replays the script for the next step, and GetStory moves waitx and
			    // sectionx 150 pixels past the camera.
			    if (scrx > waitx) {GetStory(story+1);}
			
			    // Every 10 ticks, with no active enemy left and the camera within 100 pixels of
			    // the stop, the stop moves 150 past waitx, or to the right border when that is
			    // near. Example: waitx 400 gives 550; with borderright 620, 650 >= 620, so the
			    // stop goes to 620.
			    if (time10 == 6 && EnemyCount() < 1 && scrx+100 > sectionx) {
			        sectionx = waitx+150;
			        if (sectionx+100 >= borderright) {sectionx = borderright;}
			    }
			
			    // scroll the level graphics
			    scrmx = scrx-backupscrx;
			    backupscrx = scrx;
			
			    if (stage == 1) {
		
			    // scrmx is how far the camera moved this tick; the far layer moves half that the
			    // other way for parallax and is kept within -90..0 so 90-pixel tiles cover the
			    // screen.
			    scrx1 -= scrmx/2;
			    if (scrx1 < -90) {scrx1+=90;}
			    if (scrx1 > 0) {scrx1-=90;}
			
			    for (x = scrx1; x <= vieww; x+= 90) {
			        gBackSurface.drawImage(sprite[41],x,0,Graphics.LEFT|Graphics.TOP);
			    }
			    }
			    if (stage == 2) {
			
			    scrx1 -= scrmx/2;
			    if (scrx1 < -90) {scrx1+=90;}	
			    if (scrx1 > 0) {scrx1-=90;}
			
			    for (x = scrx1; x <= vieww; x+= 90) {
			        gBackSurface.drawImage(sprite[41],x,0,Graphics.LEFT|Graphics.TOP);
			    }
			
			    // Three lower strips scroll at fixed speeds of 3, 5 and 8 pixels per tick whatever
			    // the camera does, placed relative to scry so they follow it vertically.
			    scrx2 -= 3;
			    if (scrx2 < -40) {scrx2+=40;}
			
			    for (x = scrx2; x <= vieww; x+= 40) {
			        gBackSurface.drawImage(sprite[24],x,275-scry,Graphics.LEFT|Graphics.TOP);
			    }
			
			    scrx3 -= 5;
			    if (scrx3 < -40) {scrx3+=40;}
			
			    for (x = scrx3; x <= vieww; x+= 40) {
			        gBackSurface.drawImage(sprite[24],x,300-scry,Graphics.LEFT|Graphics.TOP);
			    }
			
			    scrx4 -= 8;
			    if (scrx4 < -40) {scrx4+=40;}
			
			    for (x = scrx4; x <= vieww; x+= 40) {
			        gBackSurface.drawImage(sprite[23],x,335-scry,Graphics.LEFT|Graphics.TOP);
			    }
			
			    }
			    if (stage == 3) {
			
			    scrx1 -= scrmx/2;
			    if (scrx1 < -90) {scrx1+=90;}
			    if (scrx1 > 0) {scrx1-=90;}
			
			    for (x = scrx1; x <= vieww; x+= 90) {
			        gBackSurface.drawImage(sprite[41],x,0,Graphics.LEFT|Graphics.TOP);
			    }
			
			    scrx2 -= 3;
			    if (scrx2 < -40) {scrx2+=40;}
			
			    for (x = scrx2; x <= vieww; x+= 40) {
			        gBackSurface.drawImage(sprite[24],x,275-scry,Graphics.LEFT|Graphics.TOP);
			    }
			
			    scrx3 -= 5;
			    if (scrx3 < -40) {scrx3+=40;}
			
			    for (x = scrx3; x <= vieww; x+= 40) {
			        gBackSurface.drawImage(sprite[24],x,300-scry,Graphics.LEFT|Graphics.TOP);
			    }
			
			    scrx4 -= 8;
			    if (scrx4 < -40) {scrx4+=40;}
			
			    for (x = scrx4; x <= vieww; x+= 40) {
			        gBackSurface.drawImage(sprite[23],x,335-scry,Graphics.LEFT|Graphics.TOP);
			    }
		
			    }  // end of stage 3 bg
			
			    if (stage == 4) {
			
			    scrx1 -= scrmx/2;
			    if (scrx1 < -180) {scrx1+=180;}
			    if (scrx1 > 0) {scrx1-=180;}
			
			    for (x = scrx1; x <= vieww; x+= 180) {
			        gBackSurface.drawImage(sprite[42], x,0, Graphics.LEFT|Graphics.TOP);
			    }
			
			    }  // end of stage 4 bg
			
			
			
			    // Scenery is drawn before any man, so every man appears in front of it; DUMMY men
			    // with scenery skins such as 28 join the depth sort instead.
			    for (int i = 1; i <= useddrawlist; i++) {
			        gBackSurface.drawImage(sprite[drawlist[i].imageno],
			        		drawlist[i].x-drawlist[i].handlex-scrx, 
			        		drawlist[i].y-drawlist[i].handley-scry, Graphics.LEFT|Graphics.TOP);
			    }
			
			    if (time10 == 1) { UpdatePriorityList(); }
			
			    int t = myman;
			
			    // Men are updated and drawn in depth order, so a man lower on screen is drawn over
			    // one behind him.
			    for (int p = 1; p <= usedprioritylist; p++) {
			        int m = prioritylist[p];
			
			        if (man[m].action > 0) {
			
			    	// Movement set on the previous tick is applied here one axis at a time, and an
			    	// axis is undone when the new cell's floor is higher than the man, a wall or
			    	// raised ledge; keeping the axes apart lets a man slide along a wall.
			    	if (man[m].invtimer > 0) {man[m].invtimer--;}
			    	man[m].x += man[m].mx;
			    	if (bit[man[m].x/gridx][man[m].y/gridy]*gridy < man[m].z) {man[m].x -= man[m].mx;}
			
			    	man[m].y += man[m].my;
			    	if (bit[man[m].x/gridx][man[m].y/gridy]*gridy < man[m].z) {man[m].y -= man[m].my;}
		
			    	// dirx 0, the default kept by props, draws unmirrored like facing right; both
			    	// paths put the feet at y+z on screen.
			    	if (man[m].dirx >= 0)
			    	{
			    	    gBackSurface.drawImage(sprite[man[m].imageno],
			    		man[m].x-man[m].handlex-scrx, man[m].y-man[m].handley-sprite[man[m].imageno].getHeight()+man[m].z-scry, Graphics.LEFT|Graphics.TOP);
			    	}
			    	else
			    	{
			    	    drawFlippedImage(gBackSurface, sprite[man[m].imageno], man[m].x-scrx+man[m].handlex, man[m].y+man[m].z-scry-man[m].handley);
			    	}
			
		
			    	// The two numbers are each walker type's horizontal and vertical step in
			    	// pixels per tick. DoAIWalk may switch the man to a timed move, which the
			    	// block below then runs in the same tick.
			    	if (man[m].action > 300) {
			    	if (man[m].action == GIRL2) 		{ DoAIWalk(man[m],3,1); }
			    	if (man[m].action == SOLDIER1)		{ DoAIWalk(man[m],2,1); }
			    	if (man[m].action == BOSS1) 		{ DoAIWalk(man[m],3,2); }
			    	if (man[m].action == BOSS2) 		{ DoAIWalk(man[m],4,3); }
			    	if (man[m].action == BOSS3) 		{ DoAIWalk(man[m],3,1); }
			    	if (man[m].action == BOSS4) 		{ DoAIWalk(man[m],6,5); }
			    	} // end 300 actions
			
			    	if (man[m].action > 200) {
		
			
			    	// Barge: frames 1..4 charge at 8 pixels per tick, frame 5 hops with mz -10 at
			    	// speed 6, then gravity adds 1 per tick and 2 after frame 10. On flat ground
			    	// the hop peaks at z -39 on frame 12 and lands on frame 19. Frames at or below
			    	// 0, left by the AI's delay, show the wind-up image without moving.
			    	if (man[m].action == BARGE) {
			    	    man[m].frames++;
			
			    	    man[m].imageno = man[m].skin+6;
			    	    if (man[m].frames > 0 && man[m].frames < 5) {
			    		man[m].mx = man[m].dirx*8;
			    		man[m].imageno = man[m].skin+walkanim;
			    	    }
			    	    if (man[m].frames == 5) {man[m].mz = -10; man[m].mx = man[m].dirx*6;}
				
				    if (man[m].frames > 5) {
				
				        man[m].mz++;
				        if (man[m].frames > 10) {man[m].mz++;}
				        man[m].z += man[m].mz;
				
				        man[m].imageno = man[m].skin+6;
				        if (man[m].frames > 8) {man[m].imageno = man[m].skin+5;}
				
				        if (man[m].frames > 11) {man[m].imageno = man[m].skin+4;}
				
				
				        b = bit[man[m].x/gridx][man[m].y/gridy]*gridy;
				
				        // The fall ends once z passes the floor under the man; a floor below
				        // ground level is water, so the man splashes instead of recovering.
				        if (man[m].z > b) {
				    	man[m].z = b;
				    	InitAction(man[m], man[m].backupaction);
				    	if (b > 0) { InitAction(man[m], SPLASH); }
				        }
				
				        // One strong box on frame 9, 25 pixels ahead and 20 above the feet; pow2
				        // 100 empties a full stun meter, so it knocks down in one hit.
				        if (man[m].frames == 9) {
				            c = NewCol(man[m].x+man[m].dirx*25, man[m].y,  man[m].z-20, man[m].team);
				
					    col[c].rangex = 30;
					    col[c].rangez = 25;
		
				    	col[c].pow2 = 100;
		
				    	col[c].pow = 20;
					}
				
				    }
				}
				
				
				// Stun: pushed 3 pixels per tick away from the hit for three ticks while z wobbles
				// by a pixel, then back to the spawn type after frame 7. An emptied stun meter
				// turns it into a knockdown at once.
				if (man[m].action == STUN) {
					man[m].frames++;
				
					man[m].mx = 0;
					if (man[m].frames < 4) {man[m].mx = -man[m].dirx*3;}
				
					man[m].imageno = man[m].skin+2;
				
					if (man[m].frames < 4)
					{
					if (time2 == 1) 
					{ man[m].z--; }
					else 
					{ man[m].z++; }
					}
				
					if (man[m].frames > 5)  { man[m].imageno = man[m].skin; }
					if (man[m].frames > 7)  { InitAction(man[m], man[m].backupaction); }
		
					if (man[m].life2 <= 0) {
				    	InitAction(man[m], PK);
				    	CheckBossDie();
					}
				
				}
				// Knockdown: immune throughout, thrown 3 pixels per tick away from the side it
				// faces and 12 up with gravity 2 per tick. On flat ground the first landing comes
				// on frame 14 with mz 16, and the bounce turns that into -5. After the second
				// bounce mz stays positive, so the man lands again every tick and anim then counts
				// ticks on the floor.
				if (man[m].action == PK) {
				
					man[m].invtimer = 2;
		
					man[m].frames++;
				
					if (man[m].frames == 1) {
						man[m].life2 = 100;
				
					man[m].mx = -man[m].dirx*3;		
					man[m].mz = -12;
					}
				
					man[m].z += man[m].mz;
					man[m].mz += 2;
		
					b = bit[man[m].x/gridx][man[m].y/gridy]*gridy;
		
					man[m].imageno = man[m].skin+2;
					if (man[m].frames > 2) {man[m].imageno = man[m].skin+3;}
		
					if (man[m].z > b) {
					man[m].z = b;
					man[m].anim++;
					if (man[m].anim <= 2) {man[m].mz = -man[m].mz/3;}
					// Sliding speed halves on bounces 2 and 8 and on every landing after 12.
					if (man[m].anim == 2 || man[m].anim == 8 || man[m].anim > 12) { man[m].mx = man[m].mx/2; }
				
					// The player's death is signalled on the first landing with no life, before
					// the lying-down count ends.
					if (man[m].life < 1 && man[m].anim == 1 && m == myman) {showdie = 1;}
					// A man with life left gets up after ten landings; one without blinks every
					// other tick and, after twenty, scores 300 for a boss or 50 otherwise and
					// becomes DEAD, which frees its slot.
					if (man[m].anim > 10 && man[m].life > 0) {
						man[m].imageno = man[m].skin;
						InitAction(man[m],man[m].backupaction);
					}
					if (man[m].anim > 10 && man[m].life < 1) {
				
					    if (time2 == 1) {man[m].imageno = 0;}
					    if (man[m].anim > 20) {
						if (man[m].backupaction >= BOSS1) {
		
						    AddScore(300);
						} else {
						    AddScore(50);
		
						}
						InitAction(man[m],DEAD);
		
					    }
				
					}
					// Knocked onto water, the body splashes instead.
					if (man[m].z > 0) {InitAction(man[m], SPLASH);}
		
					}
				
		
		
				}
				// Drop: falls from rest with gravity 2 per tick onto whatever floor lies below,
				// recovering to the spawn type on a floor at or above ground level and splashing
				// in water.
				if (man[m].action == DROP) {
				
					man[m].frames++;
				
					man[m].imageno = man[m].skin+4;
				
					man[m].mz += 2;
					man[m].z += man[m].mz;
				
					b = bit[man[m].x/gridx][man[m].y/gridy]*gridy;
				
					if (man[m].z > b) {
					man[m].z = b;
					InitAction(man[m], man[m].backupaction);
				
					if (man[m].z > 0) { InitAction(man[m], SPLASH); }
					}
				
				}
				// Splash uses the fixed images 38 and 39 rather than the skin, costs the player a
				// life on frame 7 and removes the man on frame 9, counting it for the boss check.
				if (man[m].action == SPLASH) {
					man[m].frames++;
				
					if (man[m].frames == 1) {man[m].imageno = 38;}
					if (man[m].frames == 4) {man[m].imageno = 39;}
					if (man[m].frames == 7 && m == myman) {showdie = 1;}
					if (man[m].frames == 9) {
					    InitAction(man[m],DEAD);
					    CheckBossDie();
					}
				
				}
				// Jump: launched with mz -18 and gravity 2, so on flat ground it peaks at z -72
				// after 8 or 9 ticks and lands on tick 18. The player steers at 4 pixels per tick;
				// any jumper starts its attack by itself from tick 3 when an opponent is within 79
				// pixels across and 9 in y.
				if (man[m].action == JUMP) {
				
					man[m].frames++;
		
					if (man[m].frames == 1) { man[m].mz = -18; }
				
					if (m == myman) {
					if (bKeyLeft) {man[m].mx = -4; man[m].dirx = -1;}
					if (bKeyRight) {man[m].mx = 4; man[m].dirx = 1;}
					if (bKey5 && man[m].anim < 1) {man[m].anim = 1;}
					}
				
					if (man[m].frames > 2 && man[m].anim < 1) {
					for (a = 1; a <= usedmen; a++) {
					    if (man[a].x+80 > man[m].x && man[a].x-80 < man[m].x) {
					    	if (man[a].y+10 > man[m].y && man[a].y-10 < man[m].y) {
					    	if (man[m].team == 3-man[a].team) {
					    	    man[m].anim = 1;
					    	}}
					    }
					}
					}
				
					man[m].imageno = man[m].skin+4;
				
					// Air attack: anim runs 2..9 and then resets to 0 so another can start; the
					// boxes at anim 2 and 8 have pow2 100 and pow 20, each a one-hit knockdown.
					if (man[m].anim > 0) {
					
					man[m].anim++;
				
					man[m].imageno = man[m].skin+5;
				
					if (man[m].anim > 3) {man[m].imageno = man[m].skin+6;}
					if (man[m].anim > 7) {man[m].imageno = man[m].skin+5;}
				
					if (man[m].anim > 9) {man[m].anim = 0;}
				
					if (man[m].anim == 2 || man[m].anim == 8) {
					
					    c = NewCol(man[m].x+(man[m].dirx*25), man[m].y, man[m].z-20, man[m].team);
					    col[c].rangex = 25;
					    col[c].rangey = 25;
				
					    col[c].pow2 = 100;
		
					    col[c].pow = 20;
		
					
					}
				
					}
				
					man[m].mz += 2;
					man[m].z += man[m].mz;
				
					b = bit[man[m].x/gridx][man[m].y/gridy]*gridy;
				
					if (man[m].z > b) {
					man[m].z = b;
					InitAction(man[m], man[m].backupaction);
				
					if (man[m].z > 0) {InitAction(man[m], SPLASH);}
					}
				
				}
				// Slash: lasts 16 frames, with boxes 30 pixels ahead on frames 3 and 10 at the
				// NewCol defaults, pow 10 and pow2 40. Bosses hit the stun meter for 50 instead,
				// and BOSS3 and BOSS4 reach 40 pixels. Holding 5 past frame 13 lets the player
				// chain into a stab.
				if (man[m].action == SLASH1) {
				
					man[m].frames++;
				
					man[m].imageno = man[m].skin+6;
				
					if (man[m].frames > 2 ) {man[m].imageno = man[m].skin+5;}
					if (man[m].frames > 5 ) {man[m].imageno = man[m].skin+4;}
					if (man[m].frames > 9 ) {man[m].imageno = man[m].skin+5;}
					if (man[m].frames > 12) {man[m].imageno = man[m].skin+6;}
				
					if (m == myman) {
					if (man[m].frames > 13) {
					    if (bKey5) {InitAction(man[m], STAB);}
		
					}
					}
				
					if (man[m].frames > 16 ) { InitAction(man[m], man[m].backupaction); }
				
					if (man[m].frames == 3 || man[m].frames == 10) {
					
					    c = NewCol(man[m].x+(man[m].dirx*30), man[m].y, man[m].z-20, man[m].team);
					    if (man[m].backupaction >= BOSS1) { col[c].pow2 = 50; }
					    if (man[m].backupaction >= BOSS3) { col[c].rangex = 40; }
					}
				
				
				}
				
				
				// Stab: the lunge speed is halved every tick, so a running stab moves 8 per tick
				// for frames 1..3 and then 4, 2, 1, while a standing stab moves 6, 3, 1 from frame
				// 4. Boxes on frames 6 and 8 with pow2 100 knock down in one hit, and the move
				// ends after frame 11.
				if (man[m].action == STAB || man[m].action == RUNNINGSTAB) {
					man[m].frames++;
				
					man[m].imageno = man[m].skin+7;
				
					if (man[m].action == RUNNINGSTAB) {
					if (man[m].frames <= 3) {man[m].mx = man[m].dirx*16;}
					} else {
					if (man[m].frames == 4) {man[m].mx = man[m].dirx*12;}
					}
		
					man[m].mx /= 2;
				
					if (man[m].frames > 5) {man[m].imageno = man[m].skin+8;}
					if (man[m].frames > 11) {man[m].imageno = man[m].skin+7;InitAction(man[m],man[m].backupaction);}
				
					if (man[m].frames == 6 ||  man[m].frames == 8) {
					
					    c = NewCol(man[m].x+man[m].dirx*27, man[m].y, man[m].z-20, man[m].team);
					    col[c].rangex = 25;
		
				    	col[c].pow2 = 100;
		
				
					}
		
				}
				
				
			    	} // end of 200 actions
				
			    } // end if (man[m].action > 0) 
			
			    } // end for (int p = 1; p <= usedprioritylist; p++)
			
			    // Every fifth tick, waiting men are checked whether or not they are in the depth
			    // list. WAIT men stay immune and start once the fade-in is over and they are under
			    // 120 pixels right of the player; a boss that wakes near the right end goes to
			    // BOSSWAIT first, which holds it for more than ten further checks, 55 ticks or
			    // more, and until it is on screen.
			    if (time5 == 1) {
				for (int m = 1; m <= usedmen; m++) {
				
				    if (man[m].action > 100 && man[m].action < 200) {
				
					if (man[m].action == BOSSWAIT) {
					man[m].frames++;
					man[m].invtimer = 2;
					if (man[m].frames > 10) {
				
					    if (man[m].x < scrx+vieww) {
						InitAction(man[m], man[m].backupaction);
					    }
					}
				
					}
				
					if (man[m].action == WAIT) {
					    man[m].invtimer = 6;
				
					    if (showfadein < 1 && man[m].x < man[t].x+120) {
						InitAction(man[m], man[m].backupaction);
		
					    if (man[m].backupaction >= BOSS1 && scrx > borderright-vieww-200) {
						InitAction(man[m], BOSSWAIT);
					    }
				
					    }
				
					}
				
				
				    }
				
				}
			    }
			
			    // Hit boxes made this tick are resolved only after every man has moved and acted.
			    DoCol();
			
			
			    // Stage 4 draws a foreground layer after the men, moving at twice the camera speed
			    // so it passes in front of them.
			    if (stage == 4) {
			    scrx2 -= scrmx*2;
			    if (scrx2 < -300) {scrx2+=300;}
			    if (scrx2 > 0) {scrx2-=300;}
			
			    for (x = scrx2; x <= vieww; x+= 300) {
			        gBackSurface.drawImage(sprite[28], x, 80-scry, Graphics.LEFT|Graphics.TOP);
			        gBackSurface.drawImage(sprite[28], x+110, 110-scry, Graphics.LEFT|Graphics.TOP);
			        gBackSurface.drawImage(sprite[28], x+200, 90-scry, Graphics.LEFT|Graphics.TOP);
			    }
			    }
			
			
			    gBackSurface.drawImage(sprite[50+stage], vieww/2-90,5,Graphics.LEFT|Graphics.TOP);
			
			
			    gBackSurface.drawImage(sprite[36],5,22,Graphics.LEFT|Graphics.TOP);
			    gBackSurface.drawImage(numsprite[lives],73,27,Graphics.LEFT|Graphics.TOP);
			
			    // Health bar scaled so the player's starting 300 life fills 40 pixels; for example
			    // 150 life fills 20.
			    x = 42; y = 44; w = 40;
				int fill = man[myman].life*w/300;
				if (fill < 0)
					fill = 0;
				if (fill > w)
					fill = w;
			    gBackSurface.setColor(0xffffff);
			    gBackSurface.fillRect(x-1, y-1, w+2, 10);
			    gBackSurface.setColor(0xCC0000);
			    gBackSurface.fillRect(x, y, w, 8);
			    gBackSurface.setColor(0xf9f400);
			    gBackSurface.fillRect(x, y, fill, 8);
			
			    // Double-tap to run: each new press of a direction adds 10 to its counter and
			    // clears the other one, and both drop by 1 per tick. A second press within 8 ticks
			    // pushes the counter above 10, which the player block turns into a running stab.
			    // Example: press, then again three ticks later: 9, 8, 7, then 7 + 10 - 1 = 16.
			    if (bKeyLeft ) {holdleft++; } else { holdleft = 0; }
			    if (bKeyRight) {holdright++;} else { holdright = 0;}
			    if (holdleft == 1) {tapleft += 10; tapright = 0;}
			    if (holdright == 1) {tapright += 10; tapleft = 0;}
			    if (tapleft > 0) {tapleft--;}
			    if (tapright > 0) {tapright--;}
			
			    // Reaching the right border sets the stage end once; if no spawned boss is alive
			    // then, the stage clears at once, otherwise the last boss's knockdown or splash
			    // clears it.
			    if (scrx+vieww+50 >= borderright && endofstage < 1) {
				endofstage = 1;
				CheckBossDie();
			    }
			
			    int m;
			    for (m = 1; m <= usedmen; m++) { if (man[m].id == list[30]) {a = m;} }
			
			    m = myman;
			
			    // The camera eases toward centring the player at 10 pixels per tick and snaps when
			    // closer than 10; vertically it follows at once, placing the feet 40 pixels below
			    // the centre.
			    if (man[m].action > 0) {
				if (scrollspeedx == 0) {
				x = man[m].x-vieww/2;
				if (scrx < x) {scrx += 10;}
				if (scrx > x) {scrx -= 10;}
				if (scrx+10 > x && scrx-10 < x) {scrx = x;}
				}
				scry = man[m].y + man[m].z - viewh/2 - 40;
			    }
			
			    // Auto-scroll is added after the follow step, and the borders are applied last so
			    // neither can push the view past them.
			    scrx += scrollspeedx;
			    if (scrx < borderleft) {scrx = borderleft;}
			    if (scrx+vieww > borderright) {scrx = borderright-vieww;}
			
			    if (scry < bordertop) {scry = bordertop;}
			    if (scry+viewh > borderbottom) {scry = borderbottom-viewh;}
			
			
			    // Player control runs only in the GIRL1 state, so input is ignored during timed
			    // moves. Later checks win: slash overrides jump, and both override a running stab,
			    // because each InitAction replaces the action set before it.
			    if (man[m].action == GIRL1) {
				man[m].mx = 0; man[m].my = 0;
			
				if (tapright > 10 || tapleft > 10) {
				    tapleft = 0; tapright = 0;
				    InitAction(man[m], RUNNINGSTAB);
			
				}
			
				if (bKeyLeft || bKey4)  {man[m].dirx = -1; man[m].mx = -4;}
				if (bKeyRight || bKey6) {man[m].dirx = 1; man[m].mx = 4;}
				if (bKeyUp || bKey2)    {man[m].my = -4;}
	    	        if (bKeyDown || bKey8)  {man[m].my = 4;}
	    	        if (bKey0 || bKey3) {InitAction(man[m], JUMP);}
	    	        if (bKey5) {InitAction(man[m], SLASH1);}
			
			        if (bKey1 && bKey9) {DoBomb();}
			
				man[m].imageno = man[m].skin;
				if (man[m].mx != 0 || man[m].my != 0) {man[m].imageno = man[m].skin+walkanim;}
			
	    	    	// Standing over a lower floor, as after walking off a ledge, starts a fall.
	    	    	if (bit[man[m].x/gridx][man[m].y/gridy]*gridy > man[m].z) {
				    InitAction(man[m], DROP);
				}
	 	    } // end of girl1
			
			    // The player is kept 20 pixels inside the visible edges, which together with the
			    // left border stops walking back.
			    if (man[m].x < scrx+20) {man[m].x = scrx+20;}
			    if (man[m].x > scrx+vieww-20) {man[m].x = scrx+vieww-20;}
			
			    x = 3; y = viewh-18;
				int num = 0;
				int score2 = score;
				int num5=0,num4=0,num3=0,num2=0,num1=0;

				// Only five digits are drawn. Example: 12345 splits into 1, 2, 3, 4, 5, each
				// place's share being subtracted before dividing for the next.
				if (score2 > 999999) {score2 = score2 - 1000000;}
			
	    	        num1 = score2 / 10000; num = num + num1*10000;
	    	        num2 = (score2-num) / 1000; num = num + num2*1000;
	    	        num3 = (score2-num) / 100; num = num + num3*100;
	    	        num4 = (score2-num) / 10; num = num + num4*10;
	    	        num5 = score2-num;
			
	    	        gBackSurface.drawImage(numsprite[num1],x+5+0,y,Graphics.LEFT|Graphics.TOP);
	    	        gBackSurface.drawImage(numsprite[num2],x+5+8,y,Graphics.LEFT|Graphics.TOP);
	    	        gBackSurface.drawImage(numsprite[num3],x+5+16,y,Graphics.LEFT|Graphics.TOP);
	    	        gBackSurface.drawImage(numsprite[num4],x+5+24,y,Graphics.LEFT|Graphics.TOP);
	    	        gBackSurface.drawImage(numsprite[num5],x+5+32,y,Graphics.LEFT|Graphics.TOP);
	        	} // end of if (showtitle > 0) / else
	    	} // end of if (ticks <= 2) / else
	    
	    
	    
		    // Fade-out closes bars from all four edges, growing 10 pixels tall and 8.7 wide per
		    // tick, and keeps growing until InitStage sets the counter to 0. Example: at 5 the top
		    // and bottom bars are 50 pixels and the side bars 43.
		    if (showfadeout > 0) {
		        showfadeout++;
		        int bh = showfadeout*100;
		        int bw = showfadeout*87;
		        bw = bw/10;bh = bh/10;
		        gBackSurface.setColor(0x4477);
		
		        gBackSurface.fillRect(0,0,vieww, bh);
		        gBackSurface.fillRect(0,viewh-bh, vieww, bh);
		        gBackSurface.fillRect(0,0,bw,viewh);
		        gBackSurface.fillRect(vieww-bw,0,bw,viewh);
		    }
	    
	
	
	
		    if (ticks > 2) {
	    
	    	// Fade-in uses the same bars shrinking from 20, which is full cover: 200 pixels from
	    	// both top and bottom of the 210-pixel view.
	    	if (showfadein > 0) {showfadein--;
	
	    	    int bh = showfadein*100;
	    	    int bw = showfadein*87;
	    	    bw = bw/10;bh = bh/10;
	    	    gBackSurface.setColor(0x4477);
	
	    	    gBackSurface.fillRect(0,0,vieww, bh);
	    	    gBackSurface.fillRect(0,viewh-bh, vieww, bh);
	    	    gBackSurface.fillRect(0,0,bw,viewh);
	    	    gBackSurface.fillRect(vieww-bw,0,bw,viewh);
	    	}
	
	    	// Stage clear adds 1000 per stage number on its first tick, fades out at 80 unless
	    	// this was the last stage, and at 100 builds the next stage or, after stage 5, shows
	    	// the congratulations screen.
	    	if (showstageclear > 0) {
	    	    if (showstageclear == 1) {AddScore(stage*1000);}
	    	    gBackSurface.drawImage(sprite[13],vieww/2-90,viewh/2-5,Graphics.LEFT|Graphics.TOP);
	    	    showstageclear++;
	    	    if (showstageclear == 80) { if (stage < 5) {showfadeout = 1;}}
	    	    if (showstageclear == 100) {
			stage++;
			if (stage > 5) {
			    stage = 5;
			    showstageclear = 0;
			    showcongratulations = 1;
			} else {
			    InitStage(stage);
			}
	    	    }
	    	}
	        }
	    
	    
	    
	        // Congratulations fade out at 60 and return to the title at 80.
	        if  (showcongratulations > 0) {
	    	showcongratulations++;
	    	gBackSurface.drawImage(sprite[16],0,vieww/2-5,Graphics.LEFT|Graphics.TOP);
	    	if (showcongratulations == 60) { showfadeout = 1;}
	    	if (showcongratulations == 80) {reset();}
	        }
	    
	    
	    
	    
	    
	        // Ready sign: the screen stays fully covered for the first 29 ticks, with the sign and
	        // stage name drawn over the bars from tick 6, and then the bars open over 20 ticks.
	        // WAIT enemies cannot wake until that fade-in ends.
	        if (showready > 0) {
	    	if (showready > 5) {
				gBackSurface.drawImage(sprite[11], vieww/2-90, viewh/2-25, Graphics.LEFT|Graphics.TOP);
		    	gBackSurface.drawImage(sprite[50+stage], vieww/2-90, viewh/2+5, Graphics.LEFT|Graphics.TOP);
	    	}
	    	if (showready < 30) {showfadein = 20;}
	
	
	    	showready++;
	    	if (showready > 35) {showready = 0;}
	        }
	    
	    
	    
	        // Game over: the image shows after 5 ticks, the fade starts at 50 and the title
	        // returns at 60.
	        if (showgameover > 0) {
	    	showgameover++;
	
	    	if (showgameover > 5) {gBackSurface.drawImage(sprite[12],vieww/2-90,viewh/2-5,Graphics.LEFT|Graphics.TOP);}
	    	if (showgameover == 50) { showfadeout = 1;}
	    	if (showgameover == 60) {reset();}
	        }
	    
	    
	    
	        // Death: a life is taken on the first tick; with lives left the stage is rebuilt from
	        // its beginning at 20, otherwise the game-over sequence runs. The counter is not reset
	        // here, and its effects fire only at the exact values 1 and 20.
	        if (showdie > 0) {
	    	if (showdie == 1) {
	    	    lives--;
	    	    if (lives > 0) {
					showfadeout = 1;
	    	    } else {
					showgameover = 1;
	    	    }
			}
	    	showdie++;
			if (showdie == 20 && lives > 0) {InitStage(stage);}
	        }
	    
	
	        g.drawImage(backImage, 0, 0, Graphics.LEFT|Graphics.TOP);
	    } // end of if (!imageReady ...) / else
	}
	

	/**
	 * Routes update to paint, so a full repaint also advances one game tick.
	 */
	public void update(Graphics g) {
		paint(g);
	}
	
	/**
	 * Soft keys (codes -6 and -7) open the menu on the title and the pause menu during play. Other
	 * negative codes are read as game actions, with fire also setting bKey5 so it slashes like key
	 * 5; positive codes are digit characters.
	 */
	public void keyPressed(int keyCode)
	{
		bKeyPressed = true;
				
        if (keyCode == -7 || keyCode == -6) {
            if (showtitle > 0)
                m_Logic.menu();
            else
                m_Logic.pause_menu();
        } else {
	        if (keyCode < 0) {
	            switch(getGameAction(keyCode)) {
	                case UP: bKeyUp = true;
	                    break;
	                case DOWN: bKeyDown = true;
	                    break;
	                case LEFT: bKeyLeft = true;
	                    break;
	                case RIGHT: bKeyRight = true;
	                    break;
	                case FIRE: bKeyFire = true; bKey5 = true;
	                    break;
	
	                default:
	                    break;
	            }
	        } else {
	            switch(keyCode) {
	                case '0': bKey0 = true;
	                    break;
	                case '1': bKey1 = true;
	                    break;
	                case '2': bKey2 = true;
	                    break;
	                case '3': bKey3 = true;
	                    break;
	                case '4': bKey4 = true;
	                    break;
	                case '5': bKey5 = true;
	                    break;
	                case '6': bKey6 = true;
	                    break;
	                case '7': bKey7 = true;
	                    break;
	                case '8': bKey8 = true;
	                    break;
	                case '9': bKey9 = true;
	                    break;
	
	                default:
	                    break;
	            }
	        }
        }
		
	}
	
	/**
	 * Mirrors keyPressed so each flag is cleared when its key is let go: digits arrive as positive
	 * codes, directions and fire as others.
	 */
	public void keyReleased(int keyCode)
	{
		bKeyPressed = false;
	
		if (keyCode > 0) {
	        switch(keyCode) {
	            case '0': bKey0 = false;
	                break;
	            case '1': bKey1 = false;
	                break;
	            case '2': bKey2 = false;
	                break;
	            case '3': bKey3 = false;
	                break;
	            case '4': bKey4 = false;
	                break;
	            case '5': bKey5 = false;
	                break;
	            case '6': bKey6 = false;
	                break;
	            case '7': bKey7 = false;
	                break;
	            case '8': bKey8 = false;
	                break;
	            case '9': bKey9 = false;
	                break;
	
	            default:
	                break;
	        }
	    } else {
	        switch(getGameAction(keyCode)) {
	            case UP: bKeyUp = false;
	                break;
	            case DOWN: bKeyDown = false;
	                break;
	            case LEFT: bKeyLeft = false;
	                break;
	            case RIGHT: bKeyRight = false;
	                break;
	            case FIRE: bKeyFire = false; bKey5 = false;
	                break;
	
	            default:
	                break;
	        }
	    }
	}
	
	/**
	 * Opens the pause menu when the canvas is hidden and the current screen is not shown.
	 */
	public void hideNotify() {
		if (!m_Display.getCurrent().isShown())
			m_Logic.pause_menu();
	}
	
	/**
	 * Loads one image resource, returning null and logging when it cannot be read, and asks the VM
	 * to collect garbage after every attempt.
	 */
	public Image LoadImage(String filename)
	{
		Image image = null;
		try {
			image = Image.createImage(filename);
			System.out.println(filename+" loaded");
		}
		catch (IOException e) {
			System.out.println(filename+" not loaded");
			image = null;
		}
		System.gc();
		return image;
	}
}
