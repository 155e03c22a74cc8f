/*
 * Builds monsters of a given species and level from static per-species stat tables. loadTables
 * must fill those tables before any constructor or levelUp runs, because both index them directly.
 * A new monster starts at level 1 with ten times its table base values and then calls levelUp
 * until it reaches the target level. Each levelUp adds that species' growth values through
 * addStats, which rebuilds hp, speed and four combat stats from the running totals according to
 * nature. setSkill also goes through addStats, taking off the old slot's boosts and adding the new
 * ones. The status methods work on two parallel arrays that exist only between initStatus and
 * clearStatus or release.
 */
package game;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Monster
{
    public String  name          = "";
    public byte    level         = 0;
    public byte    type          = 0;  // species index
    public byte    gender        = 0;
    public int     exp           = 0;
    public byte    catchRate     = 0;
    public int     maxHp         = 0;
    /**
     * Current hp; maxHp is reset to this value by the constructor, levelUp and setSkill, so those
     * calls leave the monster at full health.
     */
    public int     hp            = 0;
    public int     maxSpeed      = 0;
    public int     speed         = 0;
    public byte    nature                 = 0;  // 0-3: selects how base stats turn into attack/defense/magic stats
    public byte    variant                = 0;  // 0-29: random per monster
    public int     attackRange;              // species index mod 10, or 20 when that is 0
    public int     attack        = 0;
    public int     defense       = 0;
    public int     magicAttack   = 0;
    public int     magicDefense  = 0;
    /**
     * Running total: the constructor adds the table value times ten, each levelUp adds the growth
     * value, and setSkill adds or removes skill boosts; addStats derives every live stat from
     * these three totals.
     */
    public int     baseHp;                   // base HP stat for calculations
    public int     baseAttack;               // base attack stat for calculations
    public int     baseDefense;              // base defense stat for calculations
    /**
     * Bonus fields are added only by the get methods below and are never folded into the totals,
     * so addStats leaves them untouched.
     */
    public int     hpBonus             = 0;
    public int     speedBonus          = 0;
    public int     attackBonus         = 0;
    public int     defenseBonus        = 0;
    public int     magicAttackBonus    = 0;
    public int     magicDefenseBonus   = 0;
    public Image   image         = null;
    /**
     * Parallel ten-entry arrays, where an id of 0 marks a free entry; they are null until
     * initStatus, and every status method except initStatus and clearStatus indexes them without a
     * null check.
     */
    public byte[]  statusIds = null;
    public byte[]  statusTurns = null;
    /**
     * Slot layout as read by setSkill and hasSkill: byte 0 is the skill id that picks the slot,
     * byte 3 holds flag bits 1, 2 and 4 that enable the boosts in bytes 5, 6 and 7, and byte 4 is
     * the value matched by hasSkill.
     */
    public byte[][] skillSlots = new byte[4][9];  // 4 skill slots × 9 bytes each
    /**
     * Copied in front of each image body by loadMonsterImage, so the resource entries do not store
     * these bytes.
     */
    static byte[] pngHeader = {
        -119,  80,  78,  71,  13,  10,  26,  10,   0,   0,   0,  13,  73,  72,  68,  82
    };
    /**
     * Copied after each image body by loadMonsterImage.
     */
    static byte[] pngFooter = {
        0,   0,   0,   0,  73,  69,  78,  68, -82,  66,  96, -126
    };
    // Species names, indexed by species
    public static final String[] speciesNames = {
        "\u771f\u773c\u9b54", "\u9e7f\u89d2\u5154", "\u9006\u9b03\u602a", "\u5251\u9f7f\u864e",
        "\u7ea2\u66b4\u718a", "\u72fc\u4eba", "\u725b\u5934\u4eba", "\u874e\u98de\u72ee",   // 0-7
        "\u72ec\u89d2\u517d", "\u82ac\u514b\u65af", "\u7834\u574f\u795e", "\u6d3b\u8336\u58f6",
        "\u94c1\u5080\u5121", "\u8840\u5080\u5121", "\u76fe\u536b\u8005", "\u571f\u5143\u7d20",  // 8-15
        "\u6c34\u5143\u7d20", "\u706b\u5143\u7d20", "\u98ce\u5143\u7d20", "\u5de8\u795e\u5175",
        "\u6697\u5deb\u5996", "\u5b9d\u5b9d\u9f99", "\u5c0f\u706b\u9f99", "\u8fc5\u731b\u9f99",  // 16-23
        "\u9b54\u66b4\u9f99", "\u53cc\u8db3\u9f99", "\u84dd\u9f99", "\u4ed9\u5973\u9f99",
        "\u591a\u62c9\u514b", "\u9ec4\u91d1\u9f99", "\u5815\u5929\u8005", "\u9646\u884c\u9e1f",  // 24-31
        "\u56db\u7ffc\u96bc", "\u6050\u9e1f", "\u9e70\u8eab\u4eba", "\u767d\u9996\u96d5",
        "\u9e21\u86c7\u517d", "\u72ee\u9e6b\u517d", "\u4e4c\u9e26\u795e", "\u706b\u51e4\u51f0",  // 32-39
        "\u5927\u5929\u4f7f", "\u5357\u74dc\u5934", "\u9b54\u6770\u514b", "\u9b45\u9b54",
        "\u8428\u7279\u9b54", "\u56da\u9b42\u9b54", "\u9b3c\u9a91\u58eb", "\u87fe\u738b",    // 40-47
        "\u51e1\u5854", "\u68a6\u9b47", "\u78d0\u77f3", "\u5de8\u578b\u8702",
        "\u94c1\u8708\u86a3", "\u77f3\u50cf\u866b", "\u5438\u8840\u8757", "\u5176\u62c9\u866b",      // 48-55
        "\u7206\u70b8\u8005", "\u866b\u5e08", "\u82cf\u6069", "\u8bb8\u5fb7\u62c9",
        "\u6d77\u76d7\u795e", "\u7f8e\u4eba\u868c", "\u51b2\u6c14\u9c7c", "\u971e\u6d77\u8707",    // 56-63
        "\u865a\u7a7a\u9cd0", "\u9b3c\u9762\u9c7c", "\u5de8\u7ae0\u9c7c", "\u6d77\u591c\u53c9",
        "\u897f\u58ec", "\u8d1d\u5c14\u5f7b", "\u6df1\u6e0a\u738b"   // 64-70
    };
    // Class names (4 classes)
    public static final String[] classNames = {
        "法师", "战士", "盗贼", "牧师"
    };
    // Skill descriptions (4 entries)
    public static final String[] skillDescriptions = {
        "拥有传送技能", "拥有野蛮冲撞技能", "拥有开锁的技能", "拥有圣光闪烁技能"
    };
    // Skill names corresponding to skillDescriptions
    public static final String[] skillNames = {
        "传送", "冲撞", "开锁", "圣光"
    };
    // Type names
    public static final String[] typeNames = {
        "兽", "物质", "龙", "鸟", "恶魔", "虫", "水", "魔王"
    };
    // Gender names
    public static final String[] genderNames = {
        "雄", "雌"
    };
    // ========================================
    // Static stat tables, indexed by species
    // ========================================
    // Base HP stat
    public static byte[] baseHpTable = null;
    // Base attack stat
    public static byte[] baseAttackTable = null;
    // Base defense stat
    public static byte[] baseDefenseTable = null;
    // HP growth per level
    public static byte[] growHpTable = null;
    // Attack growth per level
    public static byte[] growAttackTable = null;
    // Defense growth per level
    public static byte[] growDefenseTable = null;
    public static short[]   shortTable = null;
    // Fills the six stat tables from /monster.dat: one row a species, six bytes:
    // base HP, attack, defense, then HP, attack, defense growth
    public static final void loadTables() {
        // The resource must hold speciesNames.length rows of six bytes; a short stream throws
        // partway through and leaves the rest of the tables at zero.
        int count = speciesNames.length;
        baseHpTable = new byte[count];
        baseAttackTable = new byte[count];
        baseDefenseTable = new byte[count];
        growHpTable = new byte[count];
        growAttackTable = new byte[count];
        growDefenseTable = new byte[count];
        // Holds references to the six static arrays, so writing through it fills them, and its
        // order fixes the column order within each row.
        byte[][] tables = { baseHpTable, baseAttackTable, baseDefenseTable, growHpTable, growAttackTable, growDefenseTable };
        try {
            DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/monster.dat"));
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < tables.length; j++) {
                    // Row-major read: all six bytes of species i come before any byte of species i
                    // + 1.
                    tables[j][i] = stream.readByte();
                }
            }
            stream.close();
        } catch (Exception e) {
        }
    }
    // Skill ID pools, one of which randomSkill picks from
    public static final byte[][] skillIdsByType = {
        {0x34, 3},
        {0x15, 3, 0x16},
        {0x0D, 0x2B, 0x20},
        {0x05, 0x0F, 0x22},
        {0x41, 0x38, 0x23},
        {0x36, 0x3F, 0x18},
        {0x2B, 0x16},
        {0x38, 0x2D},
        {0x34, 0x2A, 0x29},
        {0x33, 0x01, 0x1F},
        {0x01, 0x0B},
        {0x3E, 0x3D, 0x33, 0x01},
        {0x3E, 0x3F, 0x34, 0x35, 0x21},
        {0x10, 0x19, 0x04, 0x24, 0x2C},
        {0x33, 0x01, 0x20, 0x34},
        {0x2B, 0x20, 0x03, 0x34, 0x0D},
        {0x2E, 0x06, 0x10, 0x1A, 0x24, 0x38, 0x42},
        {0x18, 0x22, 0x23, 0x2B, 0x2D},
        {0x0F, 0x05, 0x18, 0x36, 0x3F, 0x41},
        {0x2F, 0x07, 0x11, 0x1B, 0x25, 0x39, 0x43}
    };
    public static byte[][] ruleTable = null;
    public static byte[][] ruleTable2 = null;
    // The table data built here is never stored; both tables stay null.
    static {
        byte[][] ruleRows = new byte[][] {
            { 1,  21,   2,  1,  21,   2,  1,  21 },
            { 2,  12, 0x17, 0x20, 0x2A,  3,  2,  22 },
            { 3, 0x18, 0x23, 0x2B, 0x2C,  4, 0x0F, 0x0E },
            { 0x2D, 0x2E,   5, 0x19, 0x24, 0x23,  6,  5 },
            { 7, 0x11, 0x1B, 0x25, 0x2F,  6, 0x10, 0x1A },
            { 7, 0x1C, 0x12, 0x26, 0x1B, 0x11, 0x27, 0x26 },
            { 0x0E, 0x18, 0x0F, 0x22, 0x18, 0x0F, 0x22, 0x18 },
            { 0x19, 0x23, 0x2D, 0x10,  5, 0x2D, 0x10,  5 },
            {  6, 0x1A, 0x24, 0x2E, 0x1B, 0x24, 0x2E, 0x1B },
            {  7, 0x11, 0x1B, 0x25, 0x2F, 0x39,  7, 0x11 },
            {  8, 0x1C, 0x12, 0x26, 0x1C, 0x12, 0x26,  8 },
            {  8, 0x27, 0x31, 0x30,  8, 0x27, 0x31, 0x30 },
            {  9, 0x13, 0x1D, 0x27, 0x31, 0x13, 0x1D, 0x27 },
        };
        byte[] ruleRow1 = { 4,   10,   16, 0x1A, 0x1F, 0x24,    0,    0,    0,    0, 0x29, 0x29, 0x29 };
        byte[] ruleRow2 = { 10,   11,   12,   13,   12,   13,   14, 0x0F,   10,   10, 0x2D, 0x2F, 0x2F };
        byte[] ruleRow3 = { 0x3C, 0x08, 0x0A, 0x0E, 0x0F, 0x10, 0x14, 0x16, 0x19, 0x4F, 0x23, 0x28, 0x32, 0x0B };
        byte[] ruleRow4 = { 0x0C, 0x16, 0x20, 0x2A,    3, 0x0D, 0x21, 0x2B,    0,    0,    0,    0, 10 };
        byte[] ruleRow5 = { 0x20, 0x17,    2,    0, 0x0E, 0x2B, 0x21, 0x2F, 0x1C, 0x28, 0x28, 0x13, 0, 0x0F };
        ruleTable = null;
        ruleTable2 = null;
    }

    // ============ Common Methods ============

    public Monster(int species, int level) {
        // Nature -1 means a random nature, and true skips the wild reductions at the end of the
        // full constructor.
        this(species, level, -1, true);
    }

    public Monster(int species, int level, boolean forceNature) {
        // Random nature; forceNature decides whether the wild reductions apply.
        this(species, level, -1, forceNature);
    }

    public Monster(int species, int level, int nature, boolean forceNature) {
        // Kept aside because this.level is set to 1 below and raised only by levelUp.
        byte targetLevel = (byte)level;
        Random random = new Random();
        // Starting at 1 means the loop below runs targetLevel - 1 times; for example, level 5
        // gives four levelUp calls.
        this.level = 1;
        this.type = (byte)species;
        this.name = speciesNames[this.type];
        this.gender = (byte)(Math.abs(random.nextInt()) % 2);
        this.catchRate = 75;
        this.baseHp = 0;
        this.baseAttack = 0;
        this.baseDefense = 0;
        // Any negative nature is drawn at random in 0-3; any other value is stored as given, and a
        // value above 3 matches no case in addStats.
        if (nature < 0) {
            this.nature = (byte)(Math.abs(random.nextInt()) % 4);
        } else {
            this.nature = (byte)nature;
        }
        this.variant = (byte)(Math.abs(random.nextInt()) % 30);
        // For example, a table base HP of 5 gives baseHp 50 and hp 50; if loadTables has not run,
        // the tables are null and this throws.
        addStats(this, baseHpTable[this.type] * 10, baseAttackTable[this.type] * 10, baseDefenseTable[this.type] * 10);
        for (int i = 1; i < targetLevel; ++i) {
            this.levelUp();
        }
        // When forceNature is false: catch rate drops to 50, hp falls to 70%, and each other stat
        // is scaled by 75 plus nextInt() % 10 percent; because that remainder runs from -9 to 9,
        // the factor is 66% to 84%, so attack 100 with a remainder of -3 becomes 72.
        if (!forceNature) {
            this.catchRate = 50;
            this.hp = this.hp * 70 / 100;
            this.speed = this.speed * (random.nextInt() % 10 + 75) / 100;
            this.attack = this.attack * (random.nextInt() % 10 + 75) / 100;
            this.defense = this.defense * (random.nextInt() % 10 + 75) / 100;
            this.magicAttack = this.magicAttack * (random.nextInt() % 10 + 75) / 100;
            this.magicDefense = this.magicDefense * (random.nextInt() % 10 + 75) / 100;
        }
        // Set after the reductions, so a reduced hp still counts as full health.
        this.maxHp = this.hp;
        this.maxSpeed = this.speed;
        // For example, species 23 gives 3, while species 20 and species 0 both give 20.
        this.attackRange = this.type % 10 == 0 ? 20 : this.type % 10;
        this.image = null;
    }

    public final void loadImage()
    {
        // The decoded image is kept, so later calls do not read the resource again.
        if (this.image != null) return;
        this.image = loadMonsterImage(this.type);
    }

    /**
     * Adds to the totals, then recomputes hp and speed (1.2 × baseDefense) plus the four combat
     * stats from the totals alone; this is why negative arguments undo an earlier call. For
     * example, nature 0 with totals 50/40/30 gives hp 50, speed 36, attack 5, defense 4,
     * magicAttack 7 and magicDefense 4, with integer division at each step. A nature outside 0-3
     * leaves the four combat stats unchanged.
     */
    private static final void addStats(Monster monster, int hp, int attack, int defense) {
        monster.baseHp += hp;
        monster.baseAttack += attack;
        monster.baseDefense += defense;
        monster.hp = monster.baseHp * 10 / 10;
        monster.speed = monster.baseDefense * 12 / 10;
        switch (monster.nature) {
            case 0:
                monster.attack = monster.baseHp / 10;
                monster.defense = monster.baseAttack / 10;
                monster.magicAttack = monster.baseDefense * 25 / 10 / 10;
                monster.magicDefense = monster.baseDefense * 15 / 10 / 10;
                break;
            case 1:
                monster.attack = monster.baseHp * 25 / 10 / 10;
                monster.defense = monster.baseHp / 10 + monster.baseAttack / 10;
                monster.magicAttack = monster.baseDefense / 10;
                monster.magicDefense = monster.baseDefense * 5 / 10 / 10;
                break;
            case 2:
                monster.attack = monster.baseHp * 5 / 10 / 10 + monster.baseAttack * 25 / 10 / 10;
                monster.defense = monster.baseAttack * 15 / 10 / 10;
                monster.magicAttack = monster.baseDefense * 15 / 10 / 10;
                monster.magicDefense = monster.baseDefense / 10;
                break;
            case 3:
                monster.attack = monster.baseHp / 10;
                monster.defense = monster.baseAttack / 10;
                monster.magicAttack = monster.baseDefense * 20 / 10 / 10;
                monster.magicDefense = monster.baseDefense * 20 / 10 / 10;
                break;
        }
    }

    public final void levelUp()
    {
        // Level 99 is the ceiling; calls at 99 change nothing.
        if (this.level >= 99) {
            return;
        }
        this.level += 1;
        addStats(this, growHpTable[this.type], growAttackTable[this.type], growDefenseTable[this.type]);
        this.maxHp = this.hp;
        this.maxSpeed = this.speed;
    }

    public final int expForNextLevel()
    {
        // Level 1 needs 30 × 6 - 80 = 100 exp, and level 10 needs 30 × 150 - 80 = 4420.
        return 30 * (this.level * (this.level + 5)) - 80;
    }

    public final int gainLevelsFromExp() {
        int levelsGained = 0;
        int expCost;
        // Cost is recomputed at each new level after it is subtracted; for example, level 1 with
        // 250 exp pays 100 to reach level 2, keeps 150, then stops because level 2 costs 340, so
        // the method returns 1.
        for (; this.exp >= (expCost = this.expForNextLevel()); this.exp -= expCost) {
            this.levelUp();
            levelsGained++;
        }
        return levelsGained;
    }

    // Get effective stat with bonus
    public final int getHp() { return this.hp + this.hpBonus; }
    public final int getSpeed() { return this.speed + this.speedBonus; }
    public final int getAttack() { return this.attack + this.attackBonus; }
    public final int getDefense() { return this.defense + this.defenseBonus; }
    public final int getMagicAttack() { return this.magicAttack + this.magicAttackBonus; }
    public final int getMagicDefense() { return this.magicDefense + this.magicDefenseBonus; }

    // Skill system: replaces a slot and swaps its stat boosts
    public final void setSkill(byte[] skill) {
        // Ids 1-8 map to slot 0, 9-16 to slot 1, 17-24 to slot 2 and 25-32 to slot 3; for example,
        // id 17 gives slot 2, and ids outside 1-32 index outside the four slots.
        int slot = (skill[0] - 1) / 8;
        // Saved because addStats overwrites hp with the full recomputed value.
        int currentHp = this.hp;
        int prevHpBoost = 0;
        int prevAtkBoost = 0;
        int prevDefBoost = 0;
        // A slot whose byte 0 is not positive is treated as empty, so there are no old boosts to
        // remove.
        if (skillSlots[slot][0] > 0) {
            if ((skillSlots[slot][3] & 1) != 0) prevHpBoost = skillSlots[slot][5];
            if ((skillSlots[slot][3] & 2) != 0) prevAtkBoost = skillSlots[slot][6];
            if ((skillSlots[slot][3] & 4) != 0) prevDefBoost = skillSlots[slot][7];
            addStats(this, -prevHpBoost, -prevAtkBoost, -prevDefBoost);
        }
        // skill may be at most nine bytes long; a shorter array overwrites only its own length,
        // and the slot's later bytes keep their old values.
        System.arraycopy(skill, 0, skillSlots[slot], 0, skill.length);
        int newHpBoost = 0;
        int newAtkBoost = 0;
        int newDefBoost = 0;
        if ((skillSlots[slot][3] & 1) != 0) newHpBoost = skillSlots[slot][5];
        if ((skillSlots[slot][3] & 2) != 0) newAtkBoost = skillSlots[slot][6];
        if ((skillSlots[slot][3] & 4) != 0) newDefBoost = skillSlots[slot][7];
        addStats(this, newHpBoost, newAtkBoost, newDefBoost);
        this.maxHp = this.hp;
        this.maxSpeed = this.speed;
        // Keeps any damage taken but caps it at the new maximum; for example, 40 current hp under
        // a new maximum of 35 becomes 35.
        this.hp = Math.min(currentHp, this.maxHp);
    }

    // Status effects system
    // statusIds: byte[10], statusTurns: byte[10]
    public final void initStatus() {
        statusIds = new byte[10];
        statusTurns = new byte[10];
    }
    public final void clearStatus() {
        statusIds = null;
        statusTurns = null;
    }
    /**
     * Only entries with a positive id and positive turns count down, and reaching zero frees the
     * entry; an entry stored with zero turns never expires here.
     */
    public final void tickStatus() {
        for (int i = 0; i < 10; i++) {
            if (statusIds[i] > 0 && statusTurns[i] > 0) {
                statusTurns[i]--;
                if (statusTurns[i] <= 0) {
                    statusIds[i] = 0;
                }
            }
        }
    }
    public final boolean hasStatus(int id) {
        for (int i = 0; i < 10; i++) {
            if (statusIds[i] == id) return true;
        }
        return false;
    }
    /**
     * An entry with the same id is reused and its turns are replaced, not added to. Otherwise the
     * last free entry found is used, because index is overwritten at each zero. If the array is
     * full and has no match, nothing is stored.
     */
    public final void addStatus(int id, int turns) {
        int index = -1;
        for (int i = 0; i < 10; i++) {
            if (statusIds[i] == id) { index = i; break; }
            if (statusIds[i] == 0) index = i;
        }
        if (index >= 0) {
            statusIds[index] = (byte)id;
            statusTurns[index] = (byte)turns;
        }
    }
    /**
     * Clears every entry with this id, not just the first.
     */
    public final void removeStatus(int id) {
        for (int i = 0; i < 10; i++) {
            if (statusIds[i] == id) {
                statusIds[i] = 0;
                statusTurns[i] = 0;
            }
        }
    }
    // Apply special skill auto-statuses
    public final void applyPassiveStatus() {
        // Only the first match in the order 61, 62, 63, 66 is applied, each with 99 turns.
        if (hasSkill(61)) addStatus(6, 99);
        else if (hasSkill(62)) addStatus(8, 99);
        else if (hasSkill(63)) addStatus(27, 99);
        else if (hasSkill(66)) addStatus(26, 99);
    }
    // Monster image loading: PNG body from the resource, header and footer added here
    public static final Image loadMonsterImage(int index) {
        Image image = null;
        DataInputStream stream = null;
        try {
            // Indices up to 30 read from the first resource, and every higher index reads from the
            // second.
            String path = "/mon" + (index <= 30 ? 1 : 2) + ".p";
            stream = new DataInputStream("".getClass().getResourceAsStream(path));
            // Skips four bytes per entry to reach that entry's int in the offset table; index 31
            // is entry 0 of the second file.
            stream.skip((index <= 30 ? index : index - 31) << 2);
            int offset = stream.readInt();
            // The offset is skipped forward from the position just after the int that was read.
            stream.skip(offset);
            int dataLen = stream.readShort();
            // The buffer has room for header, body and footer, and the body is read into the
            // middle so the two fixed arrays can be copied around it.
            byte[] data = new byte[dataLen + pngHeader.length + pngFooter.length];
            stream.read(data, pngHeader.length, dataLen);
            stream.close();
            System.arraycopy(pngHeader, 0, data, 0, pngHeader.length);
            System.arraycopy(pngFooter, 0, data, dataLen + pngHeader.length, pngFooter.length);
            image = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
        }
        // Null if any step throws, because the exception is swallowed.
        return image;
    }
    // Check if monster has a skill
    public final boolean hasSkill(int skillId) {
        for (int i = 0; i < 4; i++) {
            if (skillSlots[i][0] > 0 && skillSlots[i][0] % 8 == 0 && skillSlots[i][4] == skillId) return true;
        }
        return false;
    }
    // Effectiveness multiplier in percent between two of four kinds (0-3)
    public static final int typeMultiplier(int attackType, int defenseType) {
        // A four-way cycle in which 0 beats 1, 1 beats 2, 2 beats 3 and 3 beats 0; a winning pair
        // gives 150, the reverse gives 50, and any other pair, including equal kinds, gives 100.
        // For example, (0,1) is 150, (1,0) is 50 and (0,2) is 100.
        if (attackType == 0) {
            if (defenseType == 1) return 150;
            if (defenseType == 3) return 50;
        } else if (attackType == 1) {
            if (defenseType == 2) return 150;
            if (defenseType == 0) return 50;
        } else if (attackType == 2) {
            if (defenseType == 3) return 150;
            if (defenseType == 1) return 50;
        } else if (attackType == 3) {
            if (defenseType == 0) return 150;
            if (defenseType == 2) return 50;
        }
        return 100;
    }
    /**
     * After this, setSkill, hasSkill and the status methods index null arrays, so the object
     * should not take those calls.
     */
    public final void release() {
        image = null;
        skillSlots = null;
        statusIds = null;
        statusTurns = null;
    }




    /**
     * Picks a random skill ID from the pool selected by the arguments.
     * Returns skill ID or -1 if no pool matches.
     */
    public static final int randomSkill(int terrainType, int maxSteps, int moveDistance) {
        int skillId = -1;
        int skillIndex = -1;
        Random random = new Random();
        // Terrain 0 picks a pool from ranges of maxSteps and moveDistance, and the first branch
        // that matches wins; for example, maxSteps 25 with moveDistance 35 gives pool 2. A pair
        // that matches no branch returns -1.
        if (terrainType == 0) {
            if (maxSteps >= 0 && maxSteps < 30 && moveDistance >= 10 && moveDistance < 20)
                skillIndex = 0;
            else if (maxSteps >= 0 && maxSteps < 30 && moveDistance >= 20 && moveDistance < 30)
                skillIndex = 1;
            else if (maxSteps >= 20 && maxSteps < 30 && moveDistance >= 30 && moveDistance < 40)
                skillIndex = 2;
            else if (maxSteps >= 20 && maxSteps < 40 && moveDistance >= 40 && moveDistance < 50)
                skillIndex = 3;
            else if (maxSteps >= 20 && maxSteps < 40 && moveDistance >= 50 && moveDistance < 60 || maxSteps >= 30 && maxSteps < 50 && moveDistance >= 60 && moveDistance < 70)
                skillIndex = 4;
            else if (maxSteps >= 30 && maxSteps < 60 && moveDistance >= 0 && moveDistance < 10)
                skillIndex = 5;
            else if (maxSteps >= 30 && maxSteps < 40 && moveDistance >= 10 && moveDistance < 30)
                skillIndex = 6;
            else if (maxSteps >= 30 && maxSteps < 40 && moveDistance >= 30 && moveDistance < 40)
                skillIndex = 7;
            else if (maxSteps >= 40 && maxSteps < 50 && moveDistance >= 10 && moveDistance < 30)
                skillIndex = 8;
            else if (maxSteps >= 50 && maxSteps < 70 && moveDistance >= 10 && moveDistance < 20)
                skillIndex = 9;
            else if (maxSteps >= 70 && maxSteps < 80 && moveDistance >= 10 && moveDistance < 30)
                skillIndex = 10;
        } else if (terrainType == 11) skillIndex = 11;
        else if (terrainType == 1) skillIndex = 12;
        else if (terrainType >= 40 && terrainType <= 49) skillIndex = 13;
        else if (terrainType >= 50 && terrainType <= 59) skillIndex = 14;
        else if (terrainType >= 60 && terrainType <= 69) skillIndex = 15;
        else if (terrainType >= 70 && terrainType <= 79) skillIndex = 16;
        else if (terrainType >= 80 && terrainType <= 89) skillIndex = 17;
        else if (terrainType >= 90 && terrainType <= 99) skillIndex = 18;
        else if (terrainType >= 100 && terrainType <= 109) skillIndex = 19;
        if (skillIndex >= 0) {
            // Each id in the chosen pool is equally likely, apart from the small bias of the
            // modulus.
            int index = Math.abs(random.nextInt()) % skillIdsByType[skillIndex].length;
            skillId = skillIdsByType[skillIndex][index];
        }
        return skillId;
    }
}
