/*
 * A directed edge that registers itself with both vertices when created, clearing the source's end
 * flag and the target's start flag.
 */
package kd.isc.iscb.util.flow.core.i.arithmetic;

class Edge
{
  private Vertex from;
  private Vertex to;
  private boolean backward;

  public Edge(Vertex from, Vertex to)
  {
    this.from = from;
    this.to = to;
    from.addOutGoing(this);
    from.setEnd(false);
    to.addInComing(this);
    to.setStart(false);
  }

  public String toString()
  {
    if (this.backward) {
      return new StringBuilder().append(this.to.name()).append("*").toString();
    }
    return this.to.name();
  }

  public boolean isBackward() {
    return this.backward;
  }

  /**
   * Marking an edge backward also flags its target as a start; setNotBackward leaves that flag
   * set.
   */
  public void setBackward() {
    this.backward = true;
    getTo().setStart(true);
  }

  public void setNotBackward() {
    this.backward = false;
  }

  public Vertex getFrom() {
    return this.from;
  }

  public Vertex getTo() {
    return this.to;
  }
}
