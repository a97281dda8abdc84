/*
 * Keeps the whole state of a four-seat mahjong round in static arrays: a 144-slot wall, each
 * seat's 24-slot hand and declared melds, a discard stack, and the last win result. Tiles are ids
 * of the form suit*10+rank, kept whole in Tile.rank with suit set to id/10, so ids run 1-9, 11-19,
 * 21-29 and 31-37. Claimed tiles stay in the hand marked revealed, and sorting moves them to the
 * front, so findFirstFree gives where the concealed part starts. isWinning copies the hand and
 * adds the candidate tile, findMelds lists candidate melds, and findWinGroups keeps every
 * four-melds-plus-pair grouping the tiles cover. calculateFan then scores the first grouping that
 * matchFanPattern accepts, so it needs winningMelds from an earlier isWinning call, and buildWall
 * must run before a round.
 */
package mahjong;

import java.util.Random;
import java.util.Vector;

public class MahjongGame {
	private static final byte SEAT_COUNT = (byte)4;

	/**
	 * 136 real tiles (34 ids, four copies each) plus 8 zero entries that buildWall puts after
	 * them.
	 */
	public static final int TOTAL_TILES = 144;
	/**
	 * Width of each seat's hand and meld rows; findDiscardIndex's forced choice returns slot 23,
	 * the last of them.
	 */
	private static final byte MAX_TILES_PER_SEAT = (byte)24;

	public static final byte HONOR_FLAG = (byte)8;
	/**
	 * Declared melds per seat, used from slot 0 to meldCounts[seat]-1; the apply methods write
	 * into the next free slot of these preallocated objects.
	 */
	public static Hand[][] melds;
	/**
	 * Hand slots per seat; a slot is empty when its suit is TILE_UNSET. Tiles taken into melds
	 * stay here marked revealed, which containsTiles relies on when it checks a grouping against
	 * the whole hand.
	 */
	public static Tile[][] hands;
	public static int[] handSizes;
	/**
	 * One shared counter updated by toggleSelect, not one per seat.
	 */
	public static byte selectedCount;

	/**
	 * Set by isWinning: each row is one grouping of four melds with the pair last, or null when
	 * none was found.
	 */
	public static Hand[][] winningMelds;
	public static int[] meldCounts;
	/**
	 * winPattern and totalFan are written by matchFanPattern (row index and its fan); calculateFan
	 * then overwrites totalFan with the capped total.
	 */
	public static int winPattern;
	public static int pendingSeat;
	public static int pendingTile;
	public static int totalFan;
	/**
	 * True when the hand holds every terminal and honour id, with at least 14 such tiles; set by
	 * isWinning and calculateFan.
	 */
	public static boolean isThirteenOrphans;

	public static int[] wall;
	/**
	 * wallIndex is the last position read; drawTile stops once it reaches wallEnd, which buildWall
	 * sets so the zero tail is never drawn.
	 */
	public static int wallIndex;
	public static int wallEnd;
	/**
	 * Ranks pushed by removeHandTile and popped by popStackTile, with stackTop as the next free
	 * cell.
	 */
	public static int[] discardStack;
	public static int stackTop;

	/**
	 * Filled by canChow with the first id of each possible run; entries not used are 0.
	 */
	public static int[] chowOptions;
	public static String handString;
	/**
	 * Bumped by applyGon and applyKongAction for any seat and reset only by buildWall, so
	 * calculateFan reads a round-wide count.
	 */
	public static byte kongCount;

	/**
	 * Meld types are bit values: type&3 is nonzero for PONG (3) and GON (1) but zero for SHUN (4)
	 * and PAIR (8), which lets fanPatterns masks and the Chong, Wind and Three Word checks test a
	 * meld with a single AND.
	 */
	private static final byte MELD_NONE = (byte)0;
	public static final byte MELD_GON = (byte)1;
	private static final byte MELD_PONG = (byte)3;
	private static final byte MELD_SHUN = (byte)4;

	public static final byte MELD_PAIR = (byte)8;
	/**
	 * Suit value that marks an empty slot; real suits are 0 to 3.
	 */
	private static final byte TILE_UNSET = (byte)16;
	public static final byte WIND_LIMIT = (byte)7;
	private static final byte DIRECTION_EAST = (byte)0;
	private static final byte DIRECTION_SOUTH = (byte)1;
	private static final byte DIRECTION_WEST = (byte)2;
	private static final byte DIRECTION_NORTH = (byte)3;

	private static final byte ACTION_KONG_SELF = (byte)4;
	private static final byte ACTION_CLAIM = (byte)5;
	private static final byte ACTION_DISCARD = (byte)6;
	private static final byte ACTION_DRAW = (byte)7;
	private static final byte ACTION_PASS = (byte) 8;
	private static final byte TILE_MASK = (byte)16;
	private static final java.util.Random random = new java.util.Random();

	/**
	 * Indexed by fanPatterns row, so both arrays must stay in the same order; index 14 is the
	 * zero-fan catch-all that calculateFan removes once anything else scored.
	 */
	private static final String fanNames[] = {
		"Kan kan wu",
		"Big three",
		"Yau nine",
		"Word wu",
		"Same+pair",
		"Same+ping",
		"Same wu",
		"Wan+pair",
		"Flower wu",
		"Small three",
		"Wan+ping",
		"Pair wu",
		"Wan wu",
		"Ping wu",
		"Hen wu"
	};

	// Each row: fan value, extra rule, then the allowed meld-type mask for each of the five melds
	private static final short fanPatterns[][] = {
		{8, 1, 3, 3, 3, 3, 8},
		{8, 7, 7, 7, 7, 7, 8},
		{8, 5, 3, 3, 3, 3, 8},
		{8, 8, 3, 3, 3, 3, 8},
		{8, 2, 3, 3, 3, 3, 8},
		{8, 2, 4, 4, 4, 4, 8},
		{7, 2, 7, 7, 7, 7, 8},
		{6, 3, 3, 3, 3, 3, 8},
		{4, 4, 3, 3, 3, 3, 8},
		{4, 6, 7, 7, 7, 7, 8},
		{4, 3, 4, 4, 4, 4, 8},
		{3, 0, 3, 3, 3, 3, 8},
		{3, 3, 7, 7, 7, 7, 8},
		{1, 0, 4, 4, 4, 4, 8},
		{0, 0, 7, 7, 7, 7, 8}
	};

	static {
		// Rows are 24 wide, matching MAX_TILES_PER_SEAT; initTables fills every cell so later code
		// writes fields without creating objects.
		melds=new Hand[4][24];
		hands=new Tile[4][24];
		handSizes=new int[4];
		wall = new int[TOTAL_TILES];
		discardStack = new int[TOTAL_TILES];
		meldCounts = new int[SEAT_COUNT];
		chowOptions=new int[SEAT_COUNT];
		initTables();
	}

	/**
	 * Clears the win result and replaces every meld and hand slot with a new object (meld type
	 * MELD_NONE, tile suit TILE_UNSET), so references kept to the old slot objects no longer reach
	 * the table.
	 */
	public static void initTables() {
		winningMelds=null;
		winPattern=-1;
		pendingSeat=-1;
		pendingTile=-1;
		totalFan=0;
		for(int i=0;i<4;i++) {
			for(int j=0;j<24;j++) {
				Hand meld=new Hand();
				if(meld!=null) {
					meld.type=MELD_NONE;
					melds[i][j]=meld;
				}
				Tile tile=new Tile();
				if(tile!=null) {
					tile.suit=TILE_UNSET;
					hands[i][j]=tile;
				}
			}
			handSizes[i]=0;
			meldCounts[i]=0;
		}
	}

	public static void buildWall() {
		int pos=0;
		wallIndex=0;
		// 144-1-8 = 135: draws stop before index 136, where the eight zeros sit.
		wallEnd=wall.length-1-8;
		stackTop=0;
		kongCount=0;
		isThirteenOrphans=false;
		for(int k=0;k<4;k++) {
			for(int j=0;j<3;j++) {
				for(int i=1;i<10;i++) {
					// Suits 0..2 give ids 1-9, 11-19 and 21-29; the loop below adds honours 31-37
					// with suit 3.
					wall[pos++]=j*10+i;
				}
			}
			for(int j=1;j<8;j++) {
				wall[pos++]=30+j;
			}
			handSizes[k]=0;
			for(int j=0;j<hands[k].length;j++) {
				hands[k][j].suit=TILE_UNSET;
				hands[k][j].rank=(byte)0;
				hands[k][j].revealed=false;
			}
			for(int j=0;j<melds[k].length;j++) {
				melds[k][j].suit=TILE_UNSET;
				melds[k][j].rank=0;
				melds[k][j].revealed=false;
				melds[k][j].type=0;
				melds[k][j].kongType=0;
				melds[k][j].tiles=null;
			}
			meldCounts[k]=0;
		}
		for(int i=0;i<8;i++) {
			wall[pos++]=0;
		}
		shuffleWall();
	}

	/**
	 * Each position is swapped with a random index over the whole array, but only when both values
	 * are nonzero; the zeros at 136..143 therefore never move and the 136 real tiles are shuffled
	 * among the first 136 slots.
	 */
	private static void shuffleWall() {
		int count=wall.length;
		for(int i=0;i<count;i++) {
			int swapIndex=randomIndex(count);
			int value=wall[i];
			if(value!=0&&wall[swapIndex]!=0) {
				wall[i]=wall[swapIndex];
				wall[swapIndex]=value;
			}
		}
	}

	public static int addTile(int seat,int tileId,boolean revealed) {
		return addTile(seat,tileId,revealed,false);
	}

	/**
	 * Writes into slot handSizes[seat], so occupied tiles must be packed before any empty slot.
	 * For id 27 this stores suit 2 and rank 27. Returns the slot used.
	 */
	public static int addTile(int seat,int tileId,boolean revealed,boolean flagged) {
		int slot=handSizes[seat];
		hands[seat][slot].suit=(byte)(tileId/10);
		hands[seat][slot].rank=(byte)tileId;
		hands[seat][slot].revealed=revealed;
		hands[seat][slot].flagged=flagged;
		handSizes[seat]++;
		return slot;
	}

	/**
	 * Empties the slot and pushes its id onto discardStack; the gap left is moved to the end by
	 * the next sort, because compareTiles puts rank 0 last.
	 */
	public static int removeHandTile(int seat,int slot) {
		byte rank=hands[seat][slot].rank;
		hands[seat][slot].suit=TILE_UNSET;
		hands[seat][slot].rank=(byte)0;
		handSizes[seat]--;
		discardStack[stackTop++]=rank;
		return rank;
	}

	public static void sortHandOf(int seat) {
		sortTiles(hands[seat],hands[seat].length);
	}

	/**
	 * Bubble sort from the first concealed index up to count, using compareTiles as the
	 * out-of-order test.
	 */
	public static void sortTiles(Tile tiles[],int count) {
		boolean sorted;
		int limit=count;
		if(tiles==null) {
			return;
		}
		if(count>tiles.length) {
			limit=tiles.length;
		}
		// sorted is set once and never reset between passes, so the loop ends early only when the
		// first pass swaps nothing; otherwise it runs limit-start passes.
		sorted=true;
		int start=findFirstFree(tiles);
		for(int i=start;i<limit;i++) {
			for(int j=start;j<limit-1;j++) {
				if(compareTiles(tiles[j],tiles[j+1])) {
					Tile swap=tiles[j];
					tiles[j]=tiles[j+1];
					tiles[j+1]=swap;
					sorted=false;
				}
			}
			if(sorted==true) {
				i=limit;
			}
		}
	}

	/**
	 * Returns true when first belongs after second: concealed tiles go after revealed ones, and
	 * within the same state empty slots (rank 0) go last, then ids ascend. Concealed 15 against
	 * concealed 12 gives true; revealed 31 against concealed 2 gives false.
	 */
	public static boolean compareTiles(Tile first,Tile second) {
		if(first.revealed==second.revealed) {
			if(first.rank==0) {
				return true;
			}
			if(second.rank==0) {
				return false;
			}
			if(first.rank>second.rank) {
				return true;
			}
		}
		else if(first.revealed==false) {
			return true;
		}
		return false;
	}

	public static void copyTile(Tile source,Tile target) {
		target.suit=source.suit;
		target.rank=source.rank;
		target.revealed=source.revealed;
		target.flagged=source.flagged;
	}

	/**
	 * The index is advanced before the read, so after buildWall the first call returns wall[1];
	 * once wallIndex reaches wallEnd every call returns -1.
	 */
	public static int drawTile() {
		wallIndex++;
		if(wallIndex>=wallEnd) {
			return -1;
		}
		return wall[wallIndex];
	}

	/**
	 * True when the offered tile plus two concealed copies are there.
	 */
	public static boolean canPong(int seat,int tileId) {
		return hasAtLeast(seat,tileId,3);
	}

	/**
	 * True when the offered tile plus three concealed copies are there.
	 */
	public static boolean canKong(int seat,int tileId) {
		return hasAtLeast(seat,tileId,4);
	}

	/**
	 * Returns 2 for three concealed copies (handled by applyKongAction case 2), 1 when the seat
	 * already has a pong of this id (case 1), otherwise 0; the concealed check comes first.
	 */
	public static int getKongOption(int seat,int tileId) {
		if(hasAtLeast(seat,tileId,4)) {
			return 2;
		}
		for(int i=0;i<meldCounts[seat];i++) {
			if(melds[seat][i].type==MELD_PONG&&melds[seat][i].rank==tileId) {
				return 1;
			}
		}
		return 0;
	}

	// The offered tile itself counts as the first one
	public static boolean hasAtLeast(int seat,int tileId,int needed) {
		int size;
		// The count starts at 1 for the offered tile, and only concealed tiles whose suit and id
		// both match add to it, so tiles in melds are ignored. Needed 3 with two concealed 14s
		// gives 3, so true.
		int count=1;
		size=handSizes[seat];
		Tile tiles[]=hands[seat];
		for(int i=0;i<size;i++) {
			if(tiles[i].suit==tileId/10&&tiles[i].rank==tileId&&tiles[i].revealed==false) {
				count++;
			}
		}
		if(count>=needed) {
			return true;
		}
		return false;
	}

	/**
	 * Marks which of id-2..id+2 are among concealed tiles of the same suit, with the %10 guards
	 * keeping each neighbour inside 1..9, then writes every possible run start into chowOptions.
	 */
	public static boolean canChow(int seat,int tileId) {
		int count;
		int neighbours=0;
		// Honours (suit 3) cannot form runs.
		if(tileId/10>=3) {
			return false;
		}
		count=handSizes[seat];
		Tile tiles[]=hands[seat];
		for(int i=0;i<count;i++) {
			if(tiles[i].revealed==false&&tiles[i].suit==tileId/10) {
				if(tiles[i].rank==tileId-1&&tileId%10>1) {
					neighbours|=1;
				}
				if(tiles[i].rank==tileId-2&&tileId%10>2) {
					neighbours|=2;
				}
				if(tiles[i].rank==tileId+1&&tileId%10<9) {
					neighbours|=4;
				}
				if(tiles[i].rank==tileId+2&&tileId%10<8) {
					neighbours|=8;
				}
			}
		}
		for(int i=0;i<4;i++) {
			chowOptions[i]=0;
		}
		count=0;
		boolean possible=false;
		// For tileId 25: holding 23 and 24 sets bits 1 and 2 and gives start 23; 24 and 26 give
		// 24; 26 and 27 give 25. Up to three starts fill chowOptions[0..2].
		if((neighbours&3)==3) {
			chowOptions[count]=tileId-2;
			count++;
			possible=true;
		}
		if((neighbours&5)==5) {
			chowOptions[count]=tileId-1;
			count++;
			possible=true;
		}
		if((neighbours&12)==12) {
			chowOptions[count]=tileId;
			count++;
			possible=true;
		}
		return possible;
	}

	/**
	 * Writes a new pong into the seat's next meld slot: the first two concealed copies are marked
	 * revealed and copied, then the tile in the last occupied slot (handSizes-1) is copied as the
	 * third, whatever the scan found.
	 */
	public static void applyPong(int seat,int tileId,int source) {
		int taken=1;
		int size=handSizes[seat];
		System.out.println("[PONG] Turn "+seat+" / Pong ID "+tileId+" / Total mahjong="+size);
		Tile tiles[]=hands[seat];
		melds[seat][meldCounts[seat]].type=MELD_PONG;
		melds[seat][meldCounts[seat]].suit=(byte)(tileId/10);
		melds[seat][meldCounts[seat]].rank=(byte)tileId;
		melds[seat][meldCounts[seat]].revealed=true;
		melds[seat][meldCounts[seat]].tiles=new Tile[4];
		for(int i=0;i<size&&taken<3;i++) {
			if(tiles[i].rank==tileId&&tiles[i].revealed==false) {
				tiles[i].revealed=true;
				melds[seat][meldCounts[seat]].tiles[taken-1]=new Tile();
				copyTile(tiles[i],melds[seat][meldCounts[seat]].tiles[taken-1]);
				taken++;
			}
		}
		melds[seat][meldCounts[seat]].tiles[taken-1]=new Tile();
		copyTile(tiles[size-1],melds[seat][meldCounts[seat]].tiles[taken-1]);
		meldCounts[seat]++;
	}

	/**
	 * Same steps as applyPong with three concealed copies; kongType MELD_GON marks an exposed kong
	 * for calculateFan, and kongCount rises.
	 */
	public static void applyGon(int seat,int tileId) {
		kongCount++;
		int taken=1;
		int size=handSizes[seat];
		System.out.println("[GON] Turn "+seat+" / Gon ID "+tileId+" / Total mahjong="+size);
		Tile tiles[]=hands[seat];
		melds[seat][meldCounts[seat]].type=MELD_GON;
		melds[seat][meldCounts[seat]].suit=(byte)(tileId/10);
		melds[seat][meldCounts[seat]].rank=(byte)tileId;
		melds[seat][meldCounts[seat]].revealed=true;
		melds[seat][meldCounts[seat]].tiles=new Tile[4];
		melds[seat][meldCounts[seat]].kongType=MELD_GON;
		for(int i=0;i<size&&taken<4;i++) {
			if(tiles[i].rank==tileId&&tiles[i].revealed==false) {
				tiles[i].revealed=true;
				melds[seat][meldCounts[seat]].tiles[taken-1]=new Tile();
				copyTile(tiles[i],melds[seat][meldCounts[seat]].tiles[taken-1]);
				taken++;
			}
		}
		melds[seat][meldCounts[seat]].tiles[taken-1]=new Tile();
		copyTile(tiles[size-1],melds[seat][meldCounts[seat]].tiles[taken-1]);
		meldCounts[seat]++;
	}

	// kongType 1 upgrades an exposed pong, 2 declares a concealed kong
	public static void applyKongAction(int seat,int tileId,int kongType) {
		// taken starts at 0 because case 2 takes all four copies from the hand, with no offered
		// tile.
		int taken=0;
		int size=handSizes[seat];
		Tile tiles[]=hands[seat];
		kongCount++;
		switch(kongType) {
		case 1:
			// Upgrades the first pong of this id; the hand's last occupied tile is marked revealed
			// and stored as the fourth tile, in the slot applyPong left free by allocating four.
			for(int i=0;i<meldCounts[seat];i++) {
				if(melds[seat][i].rank==tileId&&melds[seat][i].type==MELD_PONG) {
					melds[seat][i].revealed=true;
					melds[seat][i].type=MELD_GON;
					melds[seat][i].rank=(byte)tileId;
					melds[seat][i].kongType=MELD_GON;
					melds[seat][i].suit=(byte)(tileId/10);
					tiles[size-1].revealed=true;
					melds[seat][i].tiles[3]=new Tile();
					copyTile(tiles[size-1],melds[seat][i].tiles[3]);
					break;
				}
			}
			break;
		case 2:
			melds[seat][meldCounts[seat]].type=MELD_GON;
			melds[seat][meldCounts[seat]].suit=(byte)(tileId/10);
			melds[seat][meldCounts[seat]].rank=(byte)tileId;
			melds[seat][meldCounts[seat]].revealed=true;
			melds[seat][meldCounts[seat]].tiles=new Tile[4];
			// A kongType of 2 marks a concealed kong and MELD_GON (1) marks an exposed one.
			// calculateFan reads this as Hidden or Visible Quadruplet.
			melds[seat][meldCounts[seat]].kongType=2;
			for(int i=0;i<size&&taken<4;i++) {
				if(tiles[i].rank==tileId&&tiles[i].revealed==false) {
					tiles[i].revealed=true;
					melds[seat][meldCounts[seat]].tiles[taken]=new Tile();
					copyTile(tiles[i],melds[seat][meldCounts[seat]].tiles[taken]);
					taken++;
				}
			}
			meldCounts[seat]++;
		}
	}

	/**
	 * Expects its tiles in ascending order: equal ids give a pong, consecutive ids with the middle
	 * below 30 give a run. Honours never form runs, and runs cannot cross suits because ids 10 and
	 * 20 do not exist: 17,18,19 gives SHUN, 31,32,33 gives NONE.
	 */
	private static int classifyTriple(Tile first,Tile second,Tile third) {
		if(first.rank==second.rank&&first.rank==third.rank) {
			return MELD_PONG;
		}
		if(first.rank==second.rank-1&&second.rank==third.rank-1&&second.rank<30) {
			return MELD_SHUN;
		}
		return MELD_NONE;
	}

	/**
	 * MELD_GON only when all four ids are equal.
	 */
	private static int classifyQuad(Tile first,Tile second,Tile third,Tile fourth) {
		if(first.rank==second.rank&&first.rank==third.rank&&first.rank==fourth.rank) {
			return MELD_GON;
		}
		return MELD_NONE;
	}

	// Copies the occupied tiles into a new array with one spare slot at the end
	public static Tile[] copyHandTiles(Tile source[]) {
		int count=0;
		for(int i=0;i<source.length;i++) {
			if(source[i].suit!=TILE_UNSET) {
				count++;
			}
		}
		// One extra slot is left null for isWinning to fill: 13 occupied slots give a 14-entry
		// array with index 13 empty.
		count++;
		int pos=0;
		Tile copy[]=new Tile[count];
		if(copy!=null) {
			for(int i=0;i<source.length;i++) {
				if(source[i].suit!=TILE_UNSET) {
					copy[pos]=new Tile();
					if(copy[pos]!=null) {
						copyTile(source[i],copy[pos]);
						pos++;
					}
				}
			}
			return copy;
		}
		return copy;
	}

	/**
	 * Expands melds into tiles for findWinGroups' coverage test: a pong gives three of its id, a
	 * run gives id, id+1 and id+2, a pair two, a kong four, and other types nothing; each tile
	 * takes its meld's suit and revealed flag.
	 */
	public static Tile[] meldsToTiles(Hand[] group) {
		if(group==null) {
			return null;
		}
		int total=0;
		for(int i=0;i<group.length;i++) {
			if(group[i]!=null) {
				if(group[i].type==MELD_PONG) {
					total+=3;
				}
				else if(group[i].type==MELD_SHUN) {
					total+=3;
				}
				else if(group[i].type==MELD_PAIR) {
					total+=2;
				}
				else if(group[i].type==MELD_GON) {
					total+=4;
				}
			}
		}
		int pos=0;
		Tile tiles[]=new Tile[total];
		if(tiles==null) {
			return null;
		}
		for(int i=0;i<group.length;i++) {
			boolean isRun=false;
			int size=0;
			if(group[i]!=null) {
				if(group[i].type==MELD_PONG) {
					size=3;
				}
				else if(group[i].type==MELD_SHUN) {
					size=3;
					isRun=true;
				}
				else if(group[i].type==MELD_PAIR) {
					size=2;
				}
				else if(group[i].type==MELD_GON) {
					size=4;
				}
				for(int k=0,rank=group[i].rank;k<size;rank+=isRun?1:0,k++) {
					tiles[pos]=new Tile();
					tiles[pos].suit=group[i].suit;
					tiles[pos].rank=(byte)rank;
					tiles[pos].revealed=group[i].revealed;
					tiles[pos].flagged=false;
					pos++;
				}
			}
		}
		return tiles;
	}

	public static int findDiscardIndex(int seat,boolean forced) {
		// A forced discard is always slot 23.
		if(forced) {
			return 23;
		}
		Tile tiles[]=hands[seat];
		int firstFree=findFirstFree(tiles);
		byte counts[]=countTiles(tiles,firstFree);
		int size=handSizes[seat];
		// Looks for an isolated concealed tile, scanning from the last occupied slot down; the
		// loop stops above firstFree+1, so the first two concealed slots are never picked, and
		// with no isolated tile the last occupied slot is returned.
		for(int k=size-1;k>firstFree+1;k--) {
			byte rank=tiles[k].rank;
			// && binds tighter than ||, so a single honour qualifies whatever its neighbours hold.
			// A lone 17 qualifies when no 16 or 18 is concealed; a lone 19 only needs no 18, since
			// counts[20] is always 0.
			if(rank>0&&counts[rank]==1&&(counts[rank-1]==0&&counts[rank+1]==0||rank>30)) {
				System.out.println("[DROP] Close offset="+firstFree);
				System.out.println("[DROP] Drop ID="+rank+" @"+k);
				return k;
			}
		}
		return size-1;
	}

	/**
	 * The mask bits are tested in order and a later bit overwrites an earlier result.
	 */
	public static int getClaimTile(int seat,int tileId,int claimMask) {
		int result=-1;
		if((claimMask&1)!=0) {
			result=tileId;
		}
		if((claimMask&2)!=0) {
			int firstFree=findFirstFree(hands[seat]);
			byte counts[]=countTiles(hands[seat],firstFree);
			// The run start is id-2 when the rank in suit is above 2, else the suit's 1: 25 gives
			// 23 and 12 gives 11. With 23 and 24 held, mask 2 on 25 returns 73.
			int runStart=tileId-tileId%10+1;
			if(tileId%10>2) {
				runStart=tileId-2;
			}
			if(counts[runStart]>0&&counts[runStart+1]>0) {
				result=runStart+50;
			}
		}
		if((claimMask&4)!=0) {
			result=117;
		}
		return result;
	}

	/**
	 * Builds a list that alternates name and "N Fan" entries, ending with a total, and stores the
	 * capped total in totalFan.
	 */
	public static Vector calculateFan(int roundWind,boolean selfDrawn,int seat,boolean specialKong) {
		boolean thirteen=false;
		byte counts[]=countTiles(hands[seat],0);
		// All thirteen terminal and honour ids at least once and at least 14 of them in all, the
		// extra copy being the pair; the whole hand is counted, from slot 0.
		if(counts[1]>0&&counts[9]>0&&counts[11]>0&&counts[19]>0&&counts[21]>0&&counts[29]>0&&counts[31]>0&&counts[32]>0&&counts[33]>0&&counts[34]>0&&counts[35]>0&&counts[36]>0&&counts[37]>0&&counts[1]+counts[9]+counts[11]+counts[19]+counts[21]+counts[29]+counts[31]+counts[32]+counts[33]+counts[34]+counts[35]+counts[36]+counts[37]>=14) {
			thirteen=true;
		}
		isThirteenOrphans=thirteen;
		Vector result=new Vector();
		if(result==null) {
			return null;
		}
		if(winningMelds==null&&thirteen==false) {
			return null;
		}
		int patternCount=0;
		int fan=0;
		if(thirteen==false) {
			int threeWordFound=0;
			int windFound=0;
			int chongFound=0;
			System.out.println("m_pWinGroup="+winningMelds);
			for(int g=0;g<winningMelds.length;g++) {
				System.out.println("Match="+g);
				if(matchFanPattern(winningMelds[g])) {
					String name=getFanName(winPattern);
					boolean isNew=true;
					// A pattern name already listed is not added again.
					for(int k=0;k<result.size();k++) {
						if(name.equals(result.elementAt(k))) {
							isNew=false;
						}
					}
					if(isNew==true) {
						result.addElement(name);
						result.addElement(totalFan+" Fan");
						fan+=totalFan;
						patternCount++;
					}
					// specialKong replaces the running fan with 8; a single kong adds 2; more than
					// one adds 8, even when specialKong also applied.
					if(kongCount>0) {
						if(specialKong) {
							result.addElement("Quadruplet+ Clubs");
							result.addElement("8 Fan");
							fan=8;
						}
						else if(kongCount==1) {
							result.addElement("Quadruplet+ Flower");
							result.addElement("2 Fan");
							fan+=2;
						}
						if(kongCount>1) {
							result.addElement("Quadruplet X2");
							result.addElement("8 Fan");
							fan+=8;
						}
					}
					// Only the highest kongType among the group's kongs scores: 1 (exposed) adds 1
					// and 2 (concealed) adds 2, however many kongs there are.
					byte maxKong=0;
					for(int k=0;k<winningMelds[g].length;k++) {
						if(winningMelds[g][k].type==MELD_GON) {
							maxKong=winningMelds[g][k].kongType>maxKong?winningMelds[g][k].kongType:maxKong;
						}
					}
					switch(maxKong) {
					case 1:
						result.addElement("Visible Quadruplet");
						result.addElement("1 Fan");
						fan++;
						break;
					case 2:
						result.addElement("Hidden Quadruplet");
						result.addElement("2 Fan");
						fan+=2;
					}
					if(chongFound==0) {
						// Round wind id is 31+roundWind, so roundWind 2 looks for a pong or kong
						// of 33 among the first four melds.
						for(int k=0;k<4;k++) {
							// Only pongs and kongs (type bits 1|2) count here. Wind honour ids
							// are 31+direction.
							if((winningMelds[g][k].type&3)>0&&winningMelds[g][k].rank==31+roundWind) {
								chongFound=1;
								k=4;
							}
						}
						if(chongFound==1) {
							result.addElement("Chong");
							result.addElement("1 Fan");
							fan++;
						}
					}
					if(windFound==0) {
						// Seat wind uses the seat number the same way: seat 1 looks for 32.
						for(int k=0;k<4;k++) {
							if((winningMelds[g][k].type&3)>0&&winningMelds[g][k].rank==31+seat) {
								windFound=1;
								k=4;
							}
						}
						if(windFound==1) {
							result.addElement("Wind");
							result.addElement("1 Fan");
							fan++;
						}
					}
					if(threeWordFound==0) {
						// Each pong or kong of id 35, 36 or 37 adds one fan, so two such pongs
						// give "2 Fan".
						int wordCount=0;
						for(int k=0;k<4;k++) {
							if((winningMelds[g][k].type&3)>0&&winningMelds[g][k].rank>34) {
								threeWordFound=1;
								wordCount++;
							}
						}
						if(threeWordFound==1) {
							result.addElement("Three Word");
							result.addElement(wordCount+" Fan");
							fan+=wordCount;
						}
					}
					// Only the first grouping is scored, the one that the win screen shows: the
					// others are the same tiles grouped another way.
					break;
				}
			}
		}
		else {
			result.addElement("13 Head");
			result.addElement("8 Fan");
			fan=8;
			patternCount=1;
		}
		if(selfDrawn) {
			result.addElement("Self");
			result.addElement("1 Fan");
			fan++;
		}
		// Once anything scored, the zero-fan catch-all and one "0 Fan" entry are removed;
		// removeElement drops only the first match.
		if(result.size()>2&&fan>0) {
			result.removeElement(fanNames[14]);
			result.removeElement("0 Fan");
		}
		// The total is capped at 8: thirteen orphans (8) plus Self (1) gives 9 and shows "Full 8
		// Fan". Ping wu (1) plus Self gives "Total:" then "2 Fan". With no counted pattern no
		// total is added and totalFan keeps its value.
		if(patternCount>0) {
			result.addElement("Total:");
			if(fan>8) {
				fan=8;
				result.addElement("Full "+fan+" Fan");
			}
			else {
				result.addElement(fan+" Fan");
			}
			totalFan=fan;
		}
		return result;
	}

	public static String getFanName(int pattern) {
		return fanNames[pattern];
	}

	/**
	 * Scans from the last slot down; the first flagged tile found becomes the reference, and each
	 * other flagged tile sets a bit for id-1, id-2, id+1 or id+2 as in canChow.
	 */
	public static int findChowStart(int seat) {
		byte firstRank=0;
		int mask=0;
		int selected=0;
		int size=handSizes[seat];
		Tile tiles[]=hands[seat];
		for(int i=size-1;i>=0;i--) {
			if(tiles[i].flagged) {
				selected++;
				if(firstRank==0) {
					firstRank=tiles[i].rank;
				}
				else if(tiles[i].rank==firstRank-1) {
					mask|=1;
				}
				else if(tiles[i].rank==firstRank-2) {
					mask|=2;
				}
				else if(tiles[i].rank==firstRank+1) {
					mask|=4;
				}
				else if(tiles[i].rank==firstRank+2) {
					mask|=8;
				}
			}
		}
		// Exactly three flagged tiles are needed. Flagged 14, 15 and 16 give reference 16, bits 1
		// and 2, and start 14; 15, 15 and 16 set bit 1 twice and return -1.
		if(selected==3) {
			if((mask&3)==3) {
				return firstRank-2;
			}
			if((mask&5)==5) {
				return firstRank-1;
			}
			if((mask&12)==12) {
				return firstRank;
			}
		}
		return -1;
	}

	/**
	 * tileId is the run start; for each of its three ids the first concealed match is revealed and
	 * copied into the meld, and i=size ends that scan.
	 */
	public static void applyChow(int seat,int tileId) {
		int size=handSizes[seat];
		Tile tiles[]=hands[seat];
		System.out.println("[SHUN] Turn "+seat+" / Shun ID="+tileId+" / Total mahjong="+size);
		melds[seat][meldCounts[seat]].type=MELD_SHUN;
		melds[seat][meldCounts[seat]].suit=(byte)(tileId/10);
		melds[seat][meldCounts[seat]].rank=(byte)tileId;
		melds[seat][meldCounts[seat]].revealed=true;
		melds[seat][meldCounts[seat]].tiles=new Tile[3];
		for(int rank=tileId;rank<tileId+3;rank++) {
			for(int i=0;i<size;i++) {
				if(tiles[i].rank==rank&&tiles[i].revealed==false) {
					tiles[i].revealed=true;
					melds[seat][meldCounts[seat]].tiles[rank-tileId]=new Tile();
					copyTile(tiles[i],melds[seat][meldCounts[seat]].tiles[rank-tileId]);
					i=size;
				}
			}
		}
		meldCounts[seat]++;
	}

	/**
	 * Returns the id pushed last and writes -1 into the freed cell.
	 */
	public static int popStackTile() {
		stackTop--;
		int value=discardStack[stackTop];
		discardStack[stackTop]=-1;
		return value;
	}

	/**
	 * Clears flagged only, leaving revealed as it stands, unlike toggleSelect.
	 */
	public static void clearSelection(int seat) {
		for(int i=0;i<hands[seat].length;i++) {
			if(hands[seat][i]!=null) {
				hands[seat][i].flagged=false;
			}
		}
	}

	/**
	 * Also reveals the first winning grouping and its tiles, the one calculateFan scores.
	 */
	public static void revealAllTiles(int seat) {
		for(int i=0;i<hands[seat].length;i++) {
			if(hands[seat][i]!=null) {
				hands[seat][i].revealed=true;
			}
		}
		if(winningMelds==null) {
			return;
		}
		if(winningMelds[0]==null) {
			return;
		}
		for(int m=0;m<winningMelds[0].length;m++) {
			winningMelds[0][m].revealed=true;
			for(int i=0;i<winningMelds[0][m].tiles.length;i++) {
				if(winningMelds[0][m].tiles[i]!=null) {
					winningMelds[0][m].tiles[i].revealed=true;
				}
			}
		}
	}

	/**
	 * flagged and revealed flip together, so a selected tile counts as exposed for sortTiles,
	 * findFirstFree and hasAtLeast until it is cleared or locked.
	 */
	public static byte toggleSelect(byte seat,int slot) {
		if(hands[seat][slot].flagged==false) {
			hands[seat][slot].flagged=true;
			hands[seat][slot].revealed=true;
			selectedCount++;
		}
		else {
			hands[seat][slot].flagged=false;
			hands[seat][slot].revealed=false;
			selectedCount--;
		}
		return selectedCount;
	}

	/**
	 * The candidate list keeps a set order: the seat's declared melds, then triples from the
	 * concealed part, then pairs. findWinGroups depends on that order, taking the first pair as
	 * the boundary.
	 */
	public Hand[] findMelds(Tile[] tiles,int seat) {
		Vector found=new Vector();
		if(found==null) {
			return null;
		}
		if(tiles==null) {
			return null;
		}
		int length=tiles.length;
		int type=0;
		int first;
		int firstFree=findFirstFree(tiles);
		for(int i=0;i<meldCounts[seat];i++) {
			found.addElement(melds[seat][i]);
		}
		byte counts[]=countTiles(tiles,firstFree);
		// Triplets must not overlap: skip starts before the end of the last one
		int tripletEnd=firstFree;
		for(first=firstFree;first<length-2;first++) {
			// The tiles are sorted, so each inner loop stops once ids differ by 2 or more.
			for(int i=first+1;i<length-1&&tiles[i].rank-tiles[first].rank<2;i++) {
				for(int third=i+1;third<length&&tiles[third].rank-tiles[i].rank<2;third++) {
					if((type=classifyTriple(tiles[first],tiles[i],tiles[third]))!=0) {
						if(type==MELD_PONG) {
							// For 3,3,3,3 in slots 0..3 the pong (0,1,2) sets tripletEnd to 3, so
							// every later pong starting below slot 3 is skipped and only one pong
							// comes from the four.
							if(first<tripletEnd) {
								continue;
							}
							if(third>tripletEnd) {
								tripletEnd=third+1;
							}
						}
						// A meld is added only while fewer equal melds are listed than the
						// smallest count of its three ids: 3,3,4,4,5,5 allows run 3 twice, but
						// 3,4,4,5 allows it once.
						if(countMatchingMelds(found,type,tiles[first].rank,tiles[first].revealed)<minCount(counts[tiles[first].rank],counts[tiles[i].rank],counts[tiles[third].rank])) {
							Hand meld=new Hand();
							meld.type=type;
							meld.suit=tiles[first].suit;
							meld.rank=tiles[first].rank;
							meld.revealed=false;
							meld.tiles=new Tile[3];
							meld.tiles[0]=tiles[first];
							meld.tiles[1]=tiles[i];
							meld.tiles[2]=tiles[third];
							found.addElement(meld);
						}
					}
				}
			}
		}
		Tile last=null;
		// One pair per distinct id, added when the next sorted tile has the same id.
		for(first=firstFree;first<length-1;first++) {
			if(last==null||tiles[first].rank!=last.rank) {
				last=tiles[first];
				if(tiles[first].rank==tiles[first+1].rank) {
					Hand pair=new Hand();
					pair.type=MELD_PAIR;
					pair.suit=tiles[first].suit;
					pair.rank=tiles[first].rank;
					pair.revealed=false;
					pair.tiles=new Tile[2];
					pair.tiles[0]=tiles[first];
					pair.tiles[1]=tiles[first];
					found.addElement(pair);
				}
			}
		}
		Hand result[]=new Hand[found.size()];
		found.copyInto(result);
		return result;
	}

	/**
	 * Returns tiles.length when every tile is revealed.
	 */
	public static int findFirstFree(Tile tiles[]) {
		int index;
		for(index=0;index<tiles.length;index++) {
			if(tiles[index].revealed==false) {
				return index;
			}
		}
		return index;
	}

	/**
	 * Returns the smallest of the three: (3,2,1) gives 1 and (1,2,3) gives 1.
	 */
	private static int minCount(int first,int second,int third) {
		if(first>second) {
			if(second<third) {
				return second;
			}
		}
		else if(first<third) {
			return first;
		}
		return third;
	}

	/**
	 * Counts listed melds with the same type, id and revealed flag; a null entry makes it return
	 * 0.
	 */
	private static int countMatchingMelds(Vector found,int type,int rank,boolean revealed) {
		if(found==null) {
			return 0;
		}
		int count=0;
		int size=found.size();
		for(int i=0;i<size;i++) {
			Hand meld=(Hand)found.elementAt(i);
			if(meld==null) {
				return 0;
			}
			if(meld.type==type&&meld.rank==rank&&meld.revealed==revealed) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 43 counters indexed by id, enough for ids up to 37; empty slots add to counts[0]. Counting
	 * runs from start to the end of the array.
	 */
	private static byte[] countTiles(Tile[] tiles,int start) {
		byte counts[]=new byte[43];
		if(counts==null) {
			return null;
		}
		if(tiles==null) {
			return null;
		}
		for(int i=0;i<counts.length;i++) {
			counts[i]=0;
		}
		for(int i=start;i<tiles.length;i++) {
			counts[tiles[i].rank]++;
		}
		return counts;
	}

	/**
	 * Bubble sort with compareMelds; a null in the second position is never compared.
	 */
	public static void sortMelds(Hand[] group) {
		if(group==null) {
			return;
		}
		for(int pass=0;pass<group.length;pass++) {
			for(int i=0;i<group.length-1;i++) {
				if(group[i+1]!=null&&compareMelds(group[i],group[i+1])) {
					Hand swap=group[i];
					group[i]=group[i+1];
					group[i+1]=swap;
				}
			}
		}
	}

	/**
	 * Same ordering as compareTiles: concealed melds after revealed ones, and within the same
	 * state by type, then by id.
	 */
	public static boolean compareMelds(Hand first,Hand second) {
		if(first.revealed==second.revealed) {
			if(first.type>second.type) {
				return true;
			}
			if(first.type==second.type&&first.rank>second.rank) {
				return true;
			}
		}
		else if(first.revealed==false) {
			return true;
		}
		return false;
	}

	// Tries every combination of four melds plus one pair that the hand's tiles can cover
	public static Hand[][] findWinGroups(Hand[] candidates,Tile[] tiles) {
		boolean hasPair=false;
		int pairIndex=0;
		Vector groups=new Vector();
		if(groups==null) {
			return null;
		}
		if(candidates==null) {
			return null;
		}
		if(tiles==null) {
			return null;
		}
		// findMelds appends pairs last, so every candidate below pairIndex is a pong, run or
		// declared meld.
		for(int i=0;i<candidates.length;i++) {
			if(candidates[i]!=null&&candidates[i].type==MELD_PAIR) {
				hasPair=true;
				pairIndex=i;
				i=candidates.length;
			}
		}
		if(hasPair==false) {
			return null;
		}
		// Each combination of four increasing indices below pairIndex with any pair at pairIndex
		// or later is kept when containsTiles finds all its tiles in the hand.
		for(int first=0;first<candidates.length-4&&first<pairIndex;first++) {
			for(int i=first+1;i<candidates.length-3&&i<pairIndex;i++) {
				for(int third=i+1;third<candidates.length-2&&third<pairIndex;third++) {
					for(int fourth=third+1;fourth<candidates.length-1&&fourth<pairIndex;fourth++) {
						for(int pairPos=pairIndex;pairPos<candidates.length;pairPos++) {
							Hand[] group=new Hand[5];
							group[0]=candidates[first];
							group[1]=candidates[i];
							group[2]=candidates[third];
							group[3]=candidates[fourth];
							group[4]=candidates[pairPos];
							if(containsTiles(tiles,meldsToTiles(group))) {
								System.out.println("Possible pattern: "+first+"/"+i+"/"+third+"/"+fourth+"/"+pairPos);
								groups.addElement(group);
							}
						}
						// A revealed candidate ends its loop after being tried, so declared melds,
						// which come first in the list, can never be skipped and are in every
						// grouping.
						if(candidates[fourth].revealed) {
							break;
						}
					}
					if(candidates[third].revealed) {
						break;
					}
				}
				if(candidates[i].revealed) {
					break;
				}
			}
			if(candidates[first].revealed) {
				break;
			}
		}
		int size=groups.size();
		if(size>0) {
			Hand[][] result=new Hand[size][5];
			if(result!=null) {
				groups.copyInto(result);
				return result;
			}
		}
		return null;
	}

	/**
	 * Counts the whole hand from slot 0, so revealed tiles count, then subtracts each needed tile
	 * whose suit is set; the first negative count gives false, as when three 5s are needed and two
	 * are held.
	 */
	public static boolean containsTiles(Tile[] hand,Tile[] needed) {
		byte[] counts=countTiles(hand,0);
		int count=needed.length;
		for(int i=0;i<count;i++) {
			if(needed[i].suit!=TILE_UNSET) {
				counts[needed[i].rank]--;
				if(counts[needed[i].rank]<0) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean matchFanPattern(Hand[] group) {
		for(int p=0;p<fanPatterns.length;p++) {
			// Each fanPatterns row is checked with bitwise AND against the types of the five
			// melds. Rows are ordered from highest fan to lowest and the first match wins, so
			// reordering the rows changes the score.
			if((group[0].type&fanPatterns[p][2])!=0&&(group[1].type&fanPatterns[p][3])!=0&&(group[2].type&fanPatterns[p][4])!=0&&(group[3].type&fanPatterns[p][5])!=0&&(group[4].type&fanPatterns[p][6])!=0) {
				// Mask 3 accepts PONG or GON, 4 SHUN, 7 any of those and 8 the pair, so the last
				// row, with mask 7 and rule 0, accepts any grouping at 0 fan.
				int matched=0;
				short rule=fanPatterns[p][1];
				if(rule==0) {
					matched=1;
				}
				else if(rule==1) {
					if(group[0].revealed==false&&group[1].revealed==false&&group[2].revealed==false&&group[3].revealed==false&&group[4].revealed==false&&(group[0].type&3)>0&&(group[1].type&3)>0&&(group[2].type&3)>0&&(group[3].type&3)>0) {
						matched=1;
					}
				}
				else if(rule==2) {
					if(group[1].suit==group[0].suit&&group[2].suit==group[0].suit&&group[3].suit==group[0].suit&&group[4].suit==group[0].suit) {
						matched=1;
					}
				}
				else if(rule==3) {
					byte suit=-1;
					matched=1;
					for(int k=0;k<5;k++) {
						if(group[k].rank<=30) {
							if(suit<0) {
								suit=group[k].suit;
							}
							else if(group[k].suit!=suit) {
								matched=0;
							}
						}
					}
				}
				else if(rule==4) {
					matched=1;
					boolean hasHonor=false;
					for(int k=0;k<5;k++) {
						if(group[k].rank>30) {
							hasHonor=true;
						}
						else if(group[k].rank%10!=1&&group[k].rank%10!=9) {
							matched=0;
						}
						if(k<3&&(group[k].type&3)<=0) {
							hasHonor=false;
							matched=0;
						}
					}
					if(hasHonor==false) {
						matched=0;
					}
				}
				else if(rule==6) {
					if(group[2].rank+group[3].rank+group[4].rank==108&&(group[2].type&3)>0&&(group[3].type&3)>0&&(group[4].type&8)>0) {
						matched=1;
					}
				}
				else if(rule==7) {
					if(group[1].rank+group[2].rank+group[3].rank==108&&(group[1].type&3)>0&&(group[2].type&3)>0&&(group[3].type&3)>0) {
						matched=1;
					}
				}
				else if(rule==5) {
					matched=1;
					for(int k=0;k<5;k++) {
						if(group[k].rank>30) {
							matched=0;
						}
						else if(group[k].rank%10!=1&&group[k].rank%10!=9) {
							matched=0;
						}
					}
					if((group[0].type&3)<=0||(group[1].type&3)<=0||(group[2].type&3)<=0||(group[3].type&3)<=0) {
						matched=0;
					}
				}
				else if(rule==8) {
					if((group[0].type&3)>0&&(group[1].type&3)>0&&(group[2].type&3)>0&&(group[3].type&3)>0&&group[0].rank>30&&group[1].rank>30&&group[2].rank>30&&group[3].rank>30&&group[4].rank>30) {
						matched=1;
					}
				}
				if(matched==1) {
					winPattern=p;
					totalFan=fanPatterns[p][0];
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A tileId above 0 tests the hand with that tile added; 0 or less tests the hand as it is.
	 */
	public boolean isWinning(int seat,int tileId) {
		byte counts[]=countTiles(hands[seat],0);
		isThirteenOrphans=false;
		if(tileId>0) {
			counts[tileId]++;
		}
		if(counts[1]>0&&counts[9]>0&&counts[11]>0&&counts[19]>0&&counts[21]>0&&counts[29]>0&&counts[31]>0&&counts[32]>0&&counts[33]>0&&counts[34]>0&&counts[35]>0&&counts[36]>0&&counts[37]>0) {
			int total=counts[1]+counts[9]+counts[11]+counts[19]+counts[21]+counts[29]+counts[31]+counts[32]+counts[33]+counts[34]+counts[35]+counts[36]+counts[37];
			System.out.println("13="+total);
			if(total>=14) {
				isThirteenOrphans=true;
				return true;
			}
		}
		try {
			Tile tiles[]=copyHandTiles(hands[seat]);
			Hand found[];
			if(tileId>0) {
				// The tile goes into the spare slot copyHandTiles added, at index handSizes[seat]
				// when the hand's occupied slots number handSizes.
				int size=handSizes[seat];
				tiles[size]=new Tile();
				tiles[size].suit=(byte)(tileId/10);
				tiles[size].rank=(byte)tileId;
				tiles[size].revealed=false;
				tiles[size].flagged=false;
			}
			else {
				// The spare slot stays an empty tile when the hand is checked as it is.
				tiles[tiles.length-1]=new Tile();
				tiles[tiles.length-1].suit=TILE_UNSET;
			}
			sortTiles(tiles,tiles.length);
			if((found=findMelds(tiles,seat))==null) {
				return false;
			}
			// Left in winningMelds for calculateFan and revealAllTiles.
			winningMelds=findWinGroups(found,tiles);
			if(winningMelds==null) {
				return false;
			}
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}

	// Scales the upper 16 random bits into 0..bound-1
	public static int randomIndex(int bound) {
		// The top 16 bits give 0..65535 and * binds before >>, so bound 144 gives at most
		// 65535*144=9,437,040, shifted to 143.
		return bound*(random.nextInt()>>>16)>>16;
	}

	/**
	 * Sorts a fixed 14-tile hand and writes "1/1/1/2/2/2/3/3/3/4/4/4/5/5/" to handString; the
	 * spare at index 14 lies outside the sorted count.
	 */
	public void testSorting() {
		Tile tiles[]=new Tile[15];
		int pos=0;
		for(int k=0;k<14;k++) {
			byte values[]=new byte[] {
			                            1,1,1,2,2,2,3,3,3,4,4,5,5,4
			                       };
			tiles[pos]=new Tile();
			tiles[pos].suit=(byte)(values[k]/10);
			tiles[pos].rank=(byte)values[k];
			tiles[pos].revealed=false;
			pos++;
		}
		tiles[pos]=new Tile();
		tiles[pos].suit=TILE_UNSET;
		sortTiles(tiles,14);
		handString="";
		for(int k=0;k<14;k++) {
			handString=handString+tiles[k].rank+"/";
		}
	}

	public static boolean isTileFree(int seat,int slot) {
		if(hands[seat][slot].revealed==false) {
			return true;
		}
		return false;
	}

	/**
	 * Selected tiles lose flagged but stay revealed, so the next sort moves them to the exposed
	 * front. The bound uses row 0, and every row is 24 wide.
	 */
	public static void lockSelectedTiles(int seat) {
		for(int i=0;i<hands[0].length;i++) {
			if(hands[seat][i].flagged) {
				hands[seat][i].flagged=false;
				hands[seat][i].revealed=true;
			}
		}
	}
}
