/*
 * Runs DependencyInjector on Spring beans in two phases. When this context is refreshed, each
 * singleton gets its fields filled, and beans initialized after that are filled as they
 * initialize. AOP proxies are left out in both phases.
 */
package obvatia.spring;

import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component
public class DependencyInjectionPostProcessor implements BeanPostProcessor, ApplicationContextAware,
		ApplicationListener<ContextRefreshedEvent> {

	private ApplicationContext context;
	private volatile boolean refreshed;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.context = applicationContext;
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		// Until the refresh flag is set, beans pass through untouched and are filled in the
		// refresh pass.
		if (refreshed && !AopUtils.isAopProxy(bean)) {
			DependencyInjector.injectDependencies(bean, context);
		}
		return bean;
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// Refresh events from other contexts can reach this listener and are ignored.
		if (event.getApplicationContext() != context) {
			return;
		}
		refreshed = true;
		for (String name : context.getBeanDefinitionNames()) {
			if (!context.isSingleton(name)) {
				continue;
			}
			Object bean = context.getBean(name);
			if (!AopUtils.isAopProxy(bean)) {
				DependencyInjector.injectDependencies(bean, context);
			}
		}
	}
}
