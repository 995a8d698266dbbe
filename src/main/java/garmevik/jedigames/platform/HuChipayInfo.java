/*
 * Plain data holder for one purchase order: goods, user, role, server, amount and the game's own
 * order number; it has no behaviour of its own.
 */
package garmevik.jedigames.platform;

/**
 * 描述:支付的信息
 */
public class HuChipayInfo {

    public String goods_id;                                        //商品的ID
    public String goods_name;                                   //商品的名称
    public String user_id;                                            //用户的userId
    public String role_name;                                       //角色名称
    public String role_id;                                           //角色的ID
    public int role_level;                                                    //角色的等级
    public String server_id;                                       //服务器ID
    public String server_name;                                  //服务器名称
    /**
     * Stored as a float.
     */
    public float  amount;                                       //商品的金额
    public String game_trade_no;                                    //cp订单号

}
