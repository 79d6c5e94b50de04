/*
 * Data holder for one collector of a plant, with its device code, address, status, and online,
 * offline and total counts kept as strings. Identity rests on pn alone: equals and hashCode use
 * only pn. Sets, maps and list lookups therefore treat rows with the same pn as one collector even
 * when their counts or status differ.
 */
package com.calmeto.smartclient.bean;

/**
 * A collector row of a plant with its device counts. Two rows are the same collector when their pn
 * is equal.
 */
public class CaijiqiBean {
    private String pn;
    private String alias;
    private String name;
    private String sn;
    private int decvicecode;
    private int deviceaddar;
    private int status;
    /**
     * The online, offline and total counts are held as strings, not numbers.
     */
    private String inline;
    private String unline;
    private String total;

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getDecvicecode() {
        return decvicecode;
    }

    public void setDecvicecode(int decvicecode) {
        this.decvicecode = decvicecode;
    }

    public int getDeviceaddar() {
        return deviceaddar;
    }

    public void setDeviceaddar(int deviceaddar) {
        this.deviceaddar = deviceaddar;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setInline(String inline) {
        this.inline = inline;
    }

    public void setUnline(String unline) {
        this.unline = unline;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof rejects null and also accepts subclasses.
        if (!(o instanceof CaijiqiBean)) return false;
        // Null-safe: two rows with null pn are equal, while a null pn and a non-null pn are not.
        String otherPn = ((CaijiqiBean) o).pn;
        return pn == null ? otherPn == null : pn.equals(otherPn);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: a null pn hashes to 0, otherwise the string's hash is used.
        // Changing pn while the bean is in a HashSet or is a HashMap key leaves it filed under the
        // old hash.
        return pn == null ? 0 : pn.hashCode();
    }

    public int getStatus() {
        return status;
    }

    public String getInline() {
        return inline;
    }

    public String getUnline() {
        return unline;
    }

    public String getTotal() {
        return total;
    }
}
