package com.jt.heydo.live.gift.enity;

/**
 * A gift that can be sent in a room or a private chat.
 */
public class GiftEntity {
    private String id;
    private String name;
    /** Icon URL. */
    private String logo;
    /** Diamonds the sender pays. */
    private int price;
    /** Tickets the receiver earns. */
    private int ticket;
    /** 1: full-screen vehicle animation; otherwise a banner. */
    private int animation_type;
    /** 1: can be sent as a combo. */
    private int continuity;
    /** The flower is the cheap gift of the private chat. */
    private boolean is_flower;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public int getPrice() {
        return price;
    }

    public int getTicket() {
        return ticket;
    }

    public int getAnimation_type() {
        return animation_type;
    }

    public int getContinuity() {
        return continuity;
    }

    public boolean is_flower() {
        return is_flower;
    }
}
