/*
 * Contract the application component meets so that BaseApplication can inject MyApplication in
 * onCreate.
 */
package za.co.zalvazo.alarm;

public interface ApplicationInjector {
  void injectApplication(MyApplication application);
}
