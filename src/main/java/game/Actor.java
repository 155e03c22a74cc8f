package game;

public final class Actor { 

    public byte kind;

    public byte dir;

    public byte level;

    public int hp;		

    public String label;

	public Actor(int kind)
    {
        // The cast keeps only the low eight bits, so 200 becomes -56.
        this.kind = (byte) kind;
  	 }
}
