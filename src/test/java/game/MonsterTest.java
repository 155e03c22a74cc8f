/*
 * Checks the monster model against the stat tables that Phone.start loads. It covers stats from a
 * table row, nature and level, the weaker wild variant, the level cap and spending exp across
 * levels. It also covers skill slots that swap stat boosts, timed statuses, the type chart, random
 * skill pools and the per-species pictures. Each test builds its own Monster objects, so only the
 * static tables are shared.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import view.Phone;

public class MonsterTest {

    /**
     * BeforeClass runs once, so the tables are in place before any test in this class.
     */
    @BeforeClass
    public static void start() {
        Phone.start();   // the start loads the stat tables
    }

    @Test
    public void statsComeFromTheTableRowNatureAndLevel() {
        // row 3: base 13, 8, 8; growth 6, 4, 1
        Monster monster = new Monster(3, 5, 2, true);
        assertEquals(5, monster.level);
        assertEquals(75, monster.catchRate);
        // Together with the lines around it, these exact values pin the stat formula for row 3 at
        // level 5 with nature 2, so a change to the formula or the table fails here.
        assertEquals(154, monster.maxHp);
        assertEquals(100, monster.speed);
        assertEquals(31, monster.attack);
        assertEquals(14, monster.defense);
        assertEquals(12, monster.magicAttack);
        assertEquals(8, monster.magicDefense);
        // Levels 1 and 99, the two ends of the range, must be kept as given for every species.
        for (int species = 0; species < Monster.speciesNames.length; species++) {
            assertEquals(99, new Monster(species, 99).level);
            assertEquals(1, new Monster(species, 1).level);
        }
    }

    @Test
    public void wildMonstersAreEasierToCatchAndWeaker() {
        // The level takes only the values 1 and 5.
        for (int level = 1; level <= 5; level += 4) {   // above level 1 the levels gained keep it weaker
            Monster tame = new Monster(3, level, 2, true);
            Monster wild = new Monster(3, level, 2, false);
            assertEquals(50, wild.catchRate);
            // Wild max HP is 70 percent of the tame monster's hp, rounded down by integer
            // division. The next line checks that a wild monster starts at full HP.
            assertEquals(tame.hp * 70 / 100, wild.maxHp);
            assertEquals(wild.maxHp, wild.hp);
            // Attack and speed are checked against a 66 to 84 percent band of the tame value
            // rather than one number, so any reduction inside that band passes.
            assertTrue(wild.attack >= tame.attack * 66 / 100 && wild.attack <= tame.attack * 84 / 100);
            assertTrue(wild.speed >= tame.speed * 66 / 100 && wild.speed <= tame.speed * 84 / 100);
        }
    }

    @Test
    public void levelsStopAt99AndExpIsSpentAcrossLevels() {
        Monster top = new Monster(0, 99);
        int hp = top.maxHp;
        // At level 99, levelUp changes neither the level nor the max HP.
        top.levelUp();
        assertEquals(99, top.level);
        assertEquals(hp, top.maxHp);

        Monster monster = new Monster(0, 1);
        // 490 exp pays 100 for level 2 and 340 for level 3, leaving 50. That is short of the next
        // cost, so two levels are gained and 50 exp remains.
        monster.exp = 100 + 340 + 50;   // level 1 to 2 costs 100, 2 to 3 costs 340
        assertEquals(2, monster.gainLevelsFromExp());
        assertEquals(3, monster.level);
        assertEquals(50, monster.exp);
    }

    @Test
    public void aSkillSlotSwapsItsBoostsAndPassiveSkillsGiveStatuses() {
        Monster monster = new Monster(3, 1, 0, true);
        int hp = monster.baseHp;
        int attack = monster.baseAttack;
        int defense = monster.baseDefense;
        // The test reads indices 5, 6 and 7 of this array as HP, attack and defense boosts added
        // to the base stats: 10, 5 and 3 here.
        monster.setSkill(new byte[] {1, 0, 0, 7, 0, 10, 5, 3, 0});
        assertEquals(hp + 10, monster.baseHp);
        assertEquals(attack + 5, monster.baseAttack);
        assertEquals(defense + 3, monster.baseDefense);
        // After setSkill, speed equals maxSpeed.
        assertEquals(monster.speed, monster.maxSpeed);
        monster.setSkill(new byte[] {2, 0, 0, 1, 0, 4, 9, 9, 0});   // same slot, HP boost only
        // The old boosts are taken off before the new ones go on, so HP ends at base+4 rather than
        // base+14, and attack and defense return to base.
        assertEquals(hp + 4, monster.baseHp);
        assertEquals(attack, monster.baseAttack);
        assertEquals(defense, monster.baseDefense);
        assertEquals(hp + 4, monster.maxHp);
        monster.hp -= 20;   // hurt, then a bigger HP boost: the maximum grows, the damage stays
        monster.setSkill(new byte[] {3, 0, 0, 1, 0, 10, 0, 0, 0});
        assertEquals(hp + 10, monster.maxHp);
        assertEquals(hp - 20, monster.hp);
        monster.hp = monster.maxHp;   // the boost taken off: HP no higher than the maximum
        monster.setSkill(new byte[] {3, 0, 0, 0, 0, 0, 0, 0, 0});
        assertEquals(hp, monster.maxHp);
        assertEquals(hp, monster.hp);

        // With no skill giving it, applyPassiveStatus leaves status 8 off.
        monster.initStatus();
        monster.applyPassiveStatus();
        assertFalse(monster.hasStatus(8));
        // Index 4 holds skill 62, which hasSkill then reports and which makes applyPassiveStatus
        // set status 8.
        monster.setSkill(new byte[] {8, 0, 0, 0, 62, 0, 0, 0, 0});
        assertTrue(monster.hasSkill(62));
        monster.applyPassiveStatus();
        assertTrue(monster.hasStatus(8));
    }

    @Test
    public void statusesLastTheirTurns() {
        Monster monster = new Monster(0, 1);
        monster.initStatus();
        monster.addStatus(5, 2);
        monster.addStatus(7, 9);
        monster.addStatus(7, 1);   // the same status again: its turns are replaced
        assertTrue(monster.hasStatus(5));
        // Status 5 has 2 turns and status 7 was replaced by 1 turn. The first tick ends 7 but not
        // 5, and the second tick ends 5.
        monster.tickStatus();
        assertTrue(monster.hasStatus(5));
        assertFalse(monster.hasStatus(7));
        monster.tickStatus();
        assertFalse(monster.hasStatus(5));
        monster.addStatus(3, 9);
        monster.removeStatus(3);
        assertFalse(monster.hasStatus(3));
    }

    @Test
    public void typeMultiplierIsStrongWeakOrEven() {
        // Each row is {type, type it beats, type it loses to}. The beats relation forms a cycle: 0
        // over 1, 1 over 2, 2 over 3, 3 over 0.
        int[][] strongWeak = {{0, 1, 3}, {1, 2, 0}, {2, 3, 1}, {3, 0, 2}};
        for (int i = 0; i < strongWeak.length; i++) {
            assertEquals(150, Monster.typeMultiplier(strongWeak[i][0], strongWeak[i][1]));
            assertEquals(50, Monster.typeMultiplier(strongWeak[i][0], strongWeak[i][2]));
            assertEquals(100, Monster.typeMultiplier(strongWeak[i][0], strongWeak[i][0]));
        }
    }

    @Test
    public void randomSkillPicksFromTheMatchingPool() {
        // The pick is random, so it is drawn twenty times. Each result must lie in the pool its
        // arguments select.
        for (int i = 0; i < 20; i++) {
            int skill = Monster.randomSkill(0, 10, 15);
            assertTrue(skill == 0x34 || skill == 3);
            skill = Monster.randomSkill(45, 0, 0);
            assertTrue(skill == 0x10 || skill == 0x19 || skill == 0x04 || skill == 0x24 || skill == 0x2C);
        }
        // Arguments that match no pool give -1.
        assertEquals(-1, Monster.randomSkill(0, 90, 15));
        assertEquals(-1, Monster.randomSkill(5, 10, 15));
    }

    @Test
    public void everySpeciesHasAPicture() {
        for (int species = 0; species < Monster.speciesNames.length; species++) {
            Monster monster = new Monster(species, 1);
            monster.loadImage();
            // Every species must load a 32 by 32 picture.
            assertEquals(32, monster.image.getWidth());
            assertEquals(32, monster.image.getHeight());
        }
    }
}
