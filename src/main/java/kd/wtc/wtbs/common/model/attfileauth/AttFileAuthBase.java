/*
 * Immutable reference of a business id and an organisation. The organisation is held as another
 * instance of this same type, so references nest.
 */
package kd.wtc.wtbs.common.model.attfileauth;

/**
 * 考勤档案或组织的基本引用
 */
public class AttFileAuthBase {

    private final Long boid;
    /**
     * Same type as this class, so the organisation itself has a boid of its own.
     */
    private final AttFileAuthBase org;

    public AttFileAuthBase(Long boid, AttFileAuthBase org) {
        this.boid = boid;
        this.org = org;
    }

    public Long getBoid() {
        return boid;
    }

    /**
     * The organisation the attendance file belongs to.
     */
    public AttFileAuthBase getOrg() {
        return org;
    }
}
