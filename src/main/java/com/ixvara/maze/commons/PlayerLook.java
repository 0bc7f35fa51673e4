/*
 * Describes a player's appearance as a sex, a race and an item code per equipment slot, with
 * conversion to and from the MazeProtocol message. Enums travel in the message as ordinals, so the
 * declaration order of EQUIPMENT_TYPE, PlayerSex and PlayerRace is part of the message format.
 * PlayerLookBuilder fills one instance through setEquipment.
 */
package com.ixvara.maze.commons;

import com.ixvara.maze.protocol.MazeProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerLook {
    public enum EQUIPMENT_TYPE {
        BODY,
        LEGS,
        FEET,
        TORSO,
        HAIR,
        HEAD,
        WEAPON,
    }

    public PlayerSex mSex;
    public Map<EQUIPMENT_TYPE, String> mEquipment = new HashMap<EQUIPMENT_TYPE, String>();
    public PlayerRace mRace;

    public PlayerLook(PlayerSex sex, PlayerRace race) {
        this.mSex = sex;
        this.mRace = race;
    }

    /**
     * A null code removes the slot instead of storing null.
     */
    public void setEquipment(EQUIPMENT_TYPE type, String itemcode){
        if(itemcode != null)
            mEquipment.put(type, itemcode);
        else
            mEquipment.remove(type);
    }

    public String getEquipmentCode(EQUIPMENT_TYPE type){
        return mEquipment.get(type);
    }

    /**
     * Returns codes in slot declaration order, BODY first, not in map order, and skips empty
     * slots.
     */
    public List<String> getCodes() {
        List<String> codes = new ArrayList<String>();
        for(EQUIPMENT_TYPE e : EQUIPMENT_TYPE.values()){
            if(mEquipment.containsKey(e))
                codes.add(mEquipment.get(e));
        }
        return codes;
    }

    /**
     * Builds a new map holding the same code strings, so equipping the copy leaves this look
     * unchanged.
     */
    public PlayerLook copy(){
        PlayerLook look = new PlayerLook(this.mSex, this.mRace);
        for(Map.Entry<EQUIPMENT_TYPE, String> e : this.mEquipment.entrySet()){
            look.mEquipment.put(e.getKey(), e.getValue());
        }

        return look;
    }

    /**
     * Out-of-range ordinals fall back to MALE and HUMAN, and equipment with an unknown slot number
     * is dropped.
     */
    public static PlayerLook fromMessage(MazeProtocol.PlayerProto player){
        PlayerLook playerLook = new PlayerLook(enumAt(PlayerSex.values(), player.getSex(), PlayerSex.MALE), enumAt(PlayerRace.values(), player.getRace(), PlayerRace.HUMAN));
        for(MazeProtocol.PlayerEquipmentItem e : player.getEquipmentsList()){
            EQUIPMENT_TYPE type = enumAt(EQUIPMENT_TYPE.values(), e.getType(), null);
            if(type != null)
                playerLook.setEquipment(type, e.getCode());
        }

        return playerLook;
    }

    /**
     * With three races, ordinal 3 or -1 returns the fallback.
     */
    private static <E extends Enum<E>> E enumAt(E[] values, int ordinal, E fallback) {
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : fallback;
    }

    /**
     * Equipment entries are added in HashMap order; fromMessage does not depend on that order.
     */
    public MazeProtocol.PlayerProto.Builder createProtoBuilder() {
        MazeProtocol.PlayerProto.Builder p = MazeProtocol.PlayerProto.newBuilder().setSex(this.mSex.ordinal()).setRace(this.mRace.ordinal());
        for(Map.Entry<EQUIPMENT_TYPE, String> e : this.mEquipment.entrySet()){
            p.addEquipments(MazeProtocol.PlayerEquipmentItem.newBuilder().setType(e.getKey().ordinal()).setCode(e.getValue()));
        }

        return p;
    }

    /**
     * bulid returns the very instance being built, so later equimpent calls on the same builder
     * still change it.
     */
    public static class PlayerLookBuilder {
        private PlayerLook mLook;

        public static PlayerLookBuilder create(final PlayerSex sex, final PlayerRace race){
            PlayerLookBuilder b = new PlayerLookBuilder();
            b.mLook = new PlayerLook(sex, race);
            return b;
        }

        public PlayerLookBuilder equimpent(EQUIPMENT_TYPE type, String code){
            mLook.setEquipment(type, code);
            return this;
        }

        public PlayerLook bulid(){
            return mLook;
        }
    }
}
