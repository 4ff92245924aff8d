/*
 * One row of the person-picker list. A row is made either empty and filled through setters, or in
 * one call by the seven-argument constructor. Every value is held as a string, including the ids,
 * so rows carry ids as text.
 */
package kd.wtc.wtbs.common.model;

/**
 * 人员选择列表的一行：头像、人员、姓名、工号、考勤档案与所属组织
 */
public class UserListEntry {

    private String head;
    private String personId;
    private String name;
    private String empNumber;
    /**
     * boid and id refer to the same attendance file at two levels: the business id and one version
     * of it.
     */
    private String boid;
    private String id;
    private String orgName;

    /**
     * Leaves every field null, for filling through setters or by a JSON reader.
     */
    public UserListEntry() {
    }

    /**
     * Arguments go in field order: head, personId, name, empNumber, boid, id, orgName. Since all
     * seven are strings, the compiler will not catch two swapped arguments.
     */
    public UserListEntry(String head, String personId, String name, String empNumber, String boid, String id, String orgName) {
        this.head = head;
        this.personId = personId;
        this.name = name;
        this.empNumber = empNumber;
        this.boid = boid;
        this.id = id;
        this.orgName = orgName;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    /**
     * The employee.
     */
    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmpNumber() {
        return empNumber;
    }

    public void setEmpNumber(String empNumber) {
        this.empNumber = empNumber;
    }

    /**
     * The attendance file (business id).
     */
    public String getBoid() {
        return boid;
    }

    public void setBoid(String boid) {
        this.boid = boid;
    }

    /**
     * The attendance-file version.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
