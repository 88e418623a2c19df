/*
 * Holds a destination's name, comp ID and numeric id, and treats destName as its whole identity:
 * equals, hashCode and compareTo look only at destName. Two beans with the same name but different
 * compId or id count as equal, and a TreeSet keeps the first added.
 */
package com.brirador.web.dwr.assigndestination;

public class Destination implements Comparable {

    private int id;
    private String destName;
    private String compId;

    public Destination() {

    }

    public Destination(int id, String destName, String compId) {
        this.id = id;
        this.destName = destName;
        this.compId = compId;
    }

    public int getId() {
        return id;
    }

    public String getDestName() {
        return destName;
    }

    public String getCompId() {
        return compId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public boolean equals(Object object){
        if(object instanceof Destination){
            Destination destination = (Destination)object;
            if(destination.getDestName().equals(this.destName) ){
                return true;
            }
        }

        return false;
    }

    public int hashCode(){
        return destName.hashCode();
    }


    public int compareTo(Object o) {
        // Orders by destName, so "East" sorts before "West"; any argument that is not a
        // Destination gives -1, placing this object before it.
        if((o instanceof Comparable) && (o instanceof Destination)){
            Destination destination = (Destination)o;
            return getDestName().compareTo(destination.getDestName());
        }
        return -1;
    }
}
