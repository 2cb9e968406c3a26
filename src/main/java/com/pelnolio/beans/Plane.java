/*
 * Identifies an aircraft by its registration number alone: equals and hashCode both use
 * aircraftNumber, so it must be non-null before either is called.
 */
package com.pelnolio.beans;

/**
 * @Description:飞机
 */
public class Plane {
    /**
     * 飞机注册号
     */
    public String aircraftNumber;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        return this.aircraftNumber.equals(((Plane) obj).aircraftNumber);
    }

    @Override
    public int hashCode() {
        return this.aircraftNumber.hashCode();
    }

}
