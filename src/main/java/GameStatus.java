/**
 * Reports a game as loaded exactly when GameState.instance is non-null.
 */
public final class GameStatus {
    public static boolean isGameLoaded(){
        if(GameState.instance != null){
            return true;
        }
        return false;
    }
}
