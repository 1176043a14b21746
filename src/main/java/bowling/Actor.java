/*
 * Abstract base for game objects that holds the shared state and action codes, a position, a
 * collision box and an Animation, and runs a delayed state machine. Callers queue a state with
 * setState, and each stateMachine call counts down _keepStillTime. Once the delay runs out, a
 * pending state is applied through the subclass's enState, then the animation is stepped and
 * placed, and then the subclass's ai runs. _anim must be set before the first stateMachine call.
 */
package bowling;

/**
 * 基础类
 */
abstract class Actor {
   ///////////////////////////////////////////////////////////////////////
   // 角色动作相关常量
   ///////////////////////////////////////////////////////////////////////
   // 站着
   public static final byte R_ACT_STAND = 0;
   // 站着, 不拿球
   public static final byte R_ACT_STAND_WITHOUTBALL = 1;
   // 像左转
   public static final byte R_ACT_MOVEL = 3;
   // 向右转
   public static final byte R_ACT_MOVER = 2;
   // 发射滚球
   public static final byte R_ACT_LAUNCHBALL = 4;
   // 滚球打中了
   public static final byte R_ACT_LAUNCHED = 5;
   // 被球砸中后的躲避动作
   public static final byte R_ACT_HURTING = 7;
   /**
    * The action codes are not in their listing order: MOVER is 2 and MOVEL is 3, and HURTED (6)
    * comes before HURTING (7).
    */
   public static final byte R_ACT_HURTED = 6;
   
   // Robot状态定义
   public static final byte R_NULL = 0;
   // 手里拿着球
   public static final byte R_BALLINHAND = 1;
   /**
    * Robot states use their own value space that overlaps the R_ACT_ codes, so 4 is both
    * R_LAUNCHING and R_ACT_LAUNCHBALL; a state must never be stored where an action code is
    * expected.
    */
   public static final byte R_STANDING = 2;// 直立
   public static final byte R_LAUNCHING = 3;// 正在发射滚球
   public static final byte R_LAUNCHED = 4; // 球正在撞倒球瓶
   public static final byte R_HURTING = 5;
   public static final byte R_HURTED = 6;

   // ball state
   // 无态，球未被拿起
   public static final byte B_NULL = 0;
   public static final byte B_INHAND = 1;
   public static final byte B_RUNNING = 2;
   public static final byte B_COLLIDE = 3;
   public static final byte B_FALL = 4;
   public static final byte B_FINISH = 5;
   public static final byte B_GAUGE = 6;
   // 炸弹
   public static final byte B_BOMBING = 7;

   // pin side定义
   public static final byte P_ACT_ON_SCOREBOARD = 0;
   public static final byte P_ACT_STAND_SMALL = 1;
   public static final byte P_ACT_STAND = 2;
   public static final byte P_ACT_FALLING_LEFT = 3;
   public static final byte P_ACT_FALLING_RIGHT = 4;
   public static final byte P_ACT_FALLED_LEFT = 5;
   public static final byte P_ACT_FALLED_RIGHT = 6;
   // Pin状态定义
   // 球瓶未被碰倒状态
   public static final byte PIN_NULL = 0;
   // 球瓶竖着
   public static final byte PIN_STANDING = 1;
   // 球瓶状态持续被撞
   public static final byte PIN_FALLING = 2;
   public static final byte PIN_FALLED = 3; // 球被撞倒，并且静止(躺)
   // 球停住, 没有被撞倒, 相对于未被碰倒时状态
   public static final byte PIN_WAITING = 4;
   // 球瓶被球瓶碰撞到的状态
   public static final byte PIN_COLLIDING = 5;
   public static final byte PIN_ONBOARD = 6;

   // Launcher状态定义

   public static final byte L_ACT_MID = 9;
   public static final byte L_ACT_P1 = 0;

   public static final byte L_NULL = 0;
   public static final byte L_SETARR = 1;
   public static final byte L_SETDIR = 2;
   public static final byte L_SETPOW = 3;
   public static final byte L_LAUNCHING = 4;
   public static final byte L_LAUNCHED = 5;
   public static final byte L_SETTRAJ = 6;

   /**
    * Arrow offsets run symmetrically from -3 to 3 around the middle value 0, and the direction
    * offsets below do the same.
    */
   public static final short L_LARR = -3;
   public static final short L_RARR = 3;
   public static final short L_MARR = 0;

   public static final short L_LDIR = -3;
   public static final short L_RDIR = 3;
   public static final short L_MDIR = 0;

   /**
    * Power stays within 6 to 11 inclusive.
    */
   public static final short L_MINPOW = 6;
   public static final short L_MAXPOW = 11;
   // 定义控制确定时间间隔，低于此间隔则为连续触发
   public static final short L_TIMER_INTERVAL = 3;


   // 定义障碍物
   public static final byte OBS_TYPE_BRIDGE = 0;
   public static final byte OBS_TYPE_TRAP = 1;
   // 滚动的石头
   public static final byte OBS_TYPE_ROCK = 2;
   public static final byte OBS_TYPE_CARPET = 3;
   // 熔岩
   public static final byte OBS_TYPE_LAVA = 4;
   // 火
   public static final byte OBS_TYPE_FIRE = 5;
   // 闪电
   public static final byte OBS_TYPE_BOLT = 6;
   // 炸弹
   public static final byte OBS_TYPE_BOMB = 7;
   // 蝙蝠
   public static final byte OBS_TYPE_BAT = 8;

   public static final byte OBS_NULL = 0;
   // 陷阱状态
   public static final byte OBS_TRAP_CLOSE = 1;
   public static final byte OBS_TRAP_HALF = 2;
   public static final byte OBS_TRAP_OPEN = 3;
   // 陷阱状态，第一视图
   public static final byte OBS_TRAP_FIRSTVIEW = 4;
   public static final byte OBS_TRAP_SECONDVIEW = 5; 
   public static final byte OBS_BRIDGE_FIRSTVIEW = 6;
   public static final byte OBS_BRIDGE_SECONDVIEW = 7; 
   //地毯
   public static final byte OBS_CARPET_FIRSTVIEW = 8;
   public static final byte OBS_CARPET_SECONDVIEW = 9; 
   
   
   public static final byte OBS_ROCK_FIRSTVIEW = 10;
   public static final byte OBS_ROCK_SECONDVIEW = 11; 
   
   
   public static final byte OBS_LAVA_FIRSTVIEW = 12;
   public static final byte OBS_LAVA_SECONDVIEW = 13; 
   public static final byte OBS_LAVA_FALLING = 14;
   public static final byte OBS_LAVA_BOMBING = 15; 
   public static final byte OBS_LAVA_AGAIN = 16; 
   public static final byte OBS_LAVA_PATROL = 17; 
   // fire state
   public static final byte OBS_FIRE_BURNING = 18; 
   public static final byte OBS_FIRE_BURNING2 = 19; 
   public static final byte OBS_FIRE_ASH = 20; 
   
   
   
   // bolt state
   public static final byte OBS_BOLT_LIGHTNING = 21;
   public static final byte OBS_BOLT_CEASE = 22; 
   // 炸弹定时状态
   public static final byte OBS_BOMB_TIMING = 23;
   public static final byte OBS_BOMB_STOP = 24; 
   // bat state
   public static final byte OBS_BAT_FLYING = 25;
   
   //trap action
   public static final byte TRAP_ACT_CLOSE = 2;
   /**
    * Trap action codes run opposite to the OBS_TRAP_ states: OPEN is 0 and CLOSE is 2 here, while
    * OBS_TRAP_CLOSE is 1 and OBS_TRAP_OPEN is 3.
    */
   public static final byte TRAP_ACT_HALF = 1;
   public static final byte TRAP_ACT_OPEN = 0;

   //BRIDGE action
   public static final byte BRIDGE_ACT_FIRST = 0; 
   
   //carpet action
   public static final byte CARPET_ACT_ROLLINGLEFT = 0;
   
   
   //rock action
   public static final byte ROCK_ACT_ROLLING = 0;
   
   // lava action
   public static final byte LAVA_ACT_FALLING = 0;
   public static final byte LAVA_ACT_BOMBING = 1; 
   
   // bat action
   public static final byte BAT_ACT_FLYING = 0;
   
   //记分牌类型
   public static final byte S_NORMAL_BOARD = 0;
   public static final byte S_FINAL_BOARD = 1;
   
   // Score状态定义
   public static final int S_NONE = -1;
   /**
    * The special score marks are negative, so they never clash with any count of zero or more.
    */
   public static final int S_STRIKE = -2;
   public static final int S_SPARE = -3;

   /**
    * These byte display states are separate from the negative int score marks above.
    */
   public static final byte S_NULL = 0;
   public static final byte S_SHOWN = 1;
   // 隐藏
   public static final byte S_HIDDEN = 2;
   // 升起
   public static final byte S_RAISING = 3;

   ///////////////////////////////////////////////////////////////////////
   // 基本属性
   ///////////////////////////////////////////////////////////////////////
   // Actor Type
   public byte _actorType;

   // Actor坐标信息
   public short _xPos;
   public short _yPos;

   // 碰撞包围盒信息
   public short _colBoxW;
   public short _colBoxH;

   // 动画对象, 绘制位置为坐标减去参考点偏移
   public Animation _anim = null;
   /**
    * The animation is drawn at the position minus this offset: with _xPos 50 and _refX 8, posX
    * becomes 42.
    */
   public short _refX = 0;
   public short _refY = 0;

   // 当前状态和这时声明的新状态
   protected byte _curState;
   /**
    * _newState only takes effect inside stateMachine, once the delay has run out and it differs
    * from _curState.
    */
   protected byte _newState;

   // 控制当前状态的延时控制器
   public short _keepStillTime = 0;

   /////////////////////////////////////////////////////////////////////////////
   // 类方法定义
   /////////////////////////////////////////////////////////////////////////////
   public Actor() {
   }

   public void stateMachine() {
      // Pre-decrement means a delay of 3 lets the body run on the third call (3 to 2, 2 to 1, 1 to
      // 0). Clamping to 0 keeps later calls from driving the short further negative.
      if (--_keepStillTime <= 0) {
         _keepStillTime = 0;
         
         // state swtich
         if (_curState != _newState) {
            // _curState is updated before enState, so a setState made inside enState leaves
            // _newState different and is applied on the next call.
            _curState = _newState;
            enState(_curState);
         }

         // animation step
         _anim.step();
         // Placement happens after step, so the frame and its position are updated in the same
         // tick.
         _anim.posX = (short)(_xPos - _refX);
         _anim.posY = (short)(_yPos - _refY);

         // ai runs last and sees the new state and frame. A setState call from ai zeroes the
         // delay, so the change is applied on the next tick.
         ai();
      }
   }

   /**
    * Called once for each state change, with the state being entered.
    */
   public abstract void enState(byte newState);

   public abstract void ai();

   public void setState(byte newState) {
      _newState = newState;
      // Zeroing the delay cancels any wait in progress, so the queued state applies on the very
      // next stateMachine call.
      _keepStillTime = 0;
   }

}
