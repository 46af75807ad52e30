/*
 * Wraps each method annotated with AbsExecutionTimeLogger, measures the wall-clock time around the
 * call, and writes the method name, target class name and elapsed milliseconds to the debug log.
 */
package obvatia.bl;

import java.time.Duration;
import java.time.LocalDateTime;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Класс-аспект, который логирует время исполнения методов, помеченных аннотацией AbsExecutionTimeLogger
 */
@Aspect
public class AbsExecutionTimeLoggerAspect {
	
	private static final Logger log = Logger.getLogger(AbsExecutionTimeLoggerAspect.class);
	
	private static final String MESSAGE_FORMAT = "Method %s in class %s took %d milliseconds.";
	
	@Around("execution(@obvatia.bl.AbsExecutionTimeLogger * *(..))")
	public Object logExecutionTime(ProceedingJoinPoint joinPoint) throws Throwable {
		LocalDateTime startTime = LocalDateTime.now();
		// If the intercepted method throws, the exception goes straight to the caller and nothing
		// is logged. Otherwise the return value is handed back unchanged.
		Object returnValue = joinPoint.proceed();
		LocalDateTime endTime = LocalDateTime.now();
		
		Duration executionTime = Duration.between(startTime, endTime);
		
		String message = String.format(
				MESSAGE_FORMAT, 
				joinPoint.getSignature().getName(), 
				joinPoint.getTarget().getClass().getName(),
				executionTime.toMillis());
		
		if (log.isDebugEnabled()) {
			log.debug(message);
		}
		
		return returnValue;
	}

}
