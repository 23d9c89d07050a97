/*
 * Reuses AddMoney's screen and submit flow, changing only the portal page and the success message.
 */
package in.teltelix.www.mdshopping;

public class Withdraw extends AddMoney {

    public Withdraw() {
        // AddMoney's field initializers run before this constructor body, so these values replace
        // the defaults before onCreate runs.
        page = "withdraw.php";
        done = "The amount is withdrawn from your wallet";
    }
}
